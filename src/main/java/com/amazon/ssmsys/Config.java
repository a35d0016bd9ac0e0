/*
 * Holds the app's shared constants and static state: preference keys, size units, speed-test error
 * codes and Wi-Fi signal levels, plus helpers backed by the default SharedPreferences and the
 * Android keystore. initialize must run before the preference and version helpers, since they read
 * the context, preferences and editor it stores. encrypt and decrypt each reload the keystore and
 * create an RSA key pair under one fixed alias only when it is absent, so text encrypted by one
 * call stays decryptable by later ones. sIsCaptivePortal is mutable shared state written by
 * CaptivePortalReceiver.
 */
package com.amazon.ssmsys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Class contains configuration parameters relevant to the application
 */
public class Config {
    // Define local constants
    public static final String TAG = Config.APPNAME + Config.class.getSimpleName();

    public static final String APPNAME = "SystemStatusMonitorSys_";

    public static final String SSMSYS_PREF = "ssmsys_preferences";
    public static final int NO_CONNECTION = -1;
    public static final String NEW_LINE_STRING = "\n";
    public static final String EMPTY_STRING = "";
    public static final String SETTINGS_PACKAGE = "com.amazon.tv.settings.v2";
    public static final int ADVANCE_ACTIVITY_LAUNCH_CODE = 11;
    public static final int NSA_START_METRICS = 0;
    public static final int NSA_END_METRICS = 1;
    public static final int NSA_ACTIVITY_DELAYTIME = 1000;
    public static final String GLOBAL_SPEED_PREF = "global_throughput_float";
    public static final String IS_SPEED_TEST_STALE = "is_stale_speed_test";
    public static final String IS_PREVIOUS_NETWORK_ETHERNET = "is_previous_network_ethernet";
    public static final float MIN_SPEED_FOR_TPUT = 25;
    public static final String LOCAL_SPEED_PREF = "local_throughput_float";
    public static final String SPEED_TIMESTAMP_PREF = "time_stamp";
    public static final String SPEED_TEST_CONFIG = "speed_test_accepted";
    public static final String SPEED_TEST_ERROR = "speed_test_error";
    public static final String IS_LOCAL_SPEED_TEST_RUN = "is_local_speed_test_run";
    /**
     * Negative, so each error code differs from any speed of zero or more and from
     * DEFAULT_FLOAT_VALUE.
     */
    public static final float SPEED_TEST_ERROR_UNKNOWN = -1.0f;
    public static final float SPEED_TEST_ERROR_LOCAL_CONNECTION = -2.0f;
    public static final float SPEED_TEST_ERROR_NO_CONNECTION = -3.0f;
    public static final String SPEED_TEST_STOP_USER = "USER_INITIATED_STOP";
    public static final String SPEED_TEST_STOP_LOCAL_CONNECTION = "LOCAL_CONNECTION_STOP";
    public static final String SPEED_TEST_STOP_NO_CONNECTION = "NO_CONNECTION_STOP";
    public static final String SPEED_TEST_STOP_PAGE_EXIT = "STOP_ON_PAGE_EXIT";
    public static final float DEFAULT_FLOAT_VALUE = 0.0f;
    public static final double DEFAULT_DOUBLE_VALUE = 0;
    public static final int INVALID_INT_VALUE = -1;
    public static final String UNIFIED_ERROR_CODE = "unified_error_code";
    public static final String TIME_ZONE_FORMAT = "z";
    public static final String MB = "MB";
    public static final String KB = "KB";
    /**
     * Matches the fixed address Android reports to apps when the real MAC address is hidden.
     */
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final String TB = "TB";
    public static final String PB = "PB";
    public static final String NETWORK_ID = "networkId";
    public static final String IS_PREVIOUS_NETWORK_METERED = "is_previous_network_metered";
    /**
     * Strength levels run from 4 (excellent) down to 0 (poorest), while the quality levels below
     * use a separate 3-to-0 scale, so a value from one scale must not be read as the other.
     */
    public static final int WIFI_SIGNAL_STRENGTH_EXCELLENT = 4;
    public static final int WIFI_SIGNAL_STRENGTH_GOOD = 3;
    public static final int WIFI_SIGNAL_STRENGTH_FAIR = 2;
    public static final int WIFI_SIGNAL_STRENGTH_POOR = 1;
    public static final int WIFI_SIGNAL_STRENGTH_POOREST = 0;
    public static final int WIFI_SIGNAL_QUALITY_EXCELLENT = 3;
    public static final int WIFI_SIGNAL_QUALITY_GOOD = 2;
    public static final int WIFI_SIGNAL_QUALITY_FAIR = 1;
    public static final int WIFI_SIGNAL_QUALITY_POOR = 0;
    public static final int WIFI_INVALID_NOISE_DBM = 0;
    public static final String DEFAULT_VALUE_PROP = "-";
    /**
     * Set by CaptivePortalReceiver on each broadcast it gets: true only when the last action
     * received was the captive-portal connected action, and false until the first broadcast.
     */
    public static boolean sIsCaptivePortal = false;
    public static final String PREVIOUS_SSID = "previous_ssid";

    /**
     * Adjacent units differ by a factor of 1000, so multiplying gives one common unit: 2 TB times
     * TB_MULTIPLE is 2000, and 2 MB times MB_MULTIPLE is 0.002.
     */
    public static final Double PB_MULTIPLE = 1000000.0;
    public static final Double TB_MULTIPLE = 1000.0;
    public static final Double MB_MULTIPLE = 0.001;
    public static final Double KB_MULTIPLE = 0.000001;
    public static final int BAD_PASSWORD_ERROR_CODE = 2;
    public static final int LONG_PROLONGED_DISCONNECT_ERROR_CODE = 4;
    public static final int SHORT_PROLONGED_DISCONNECT_ERROR_CODE = 3;
    /**
     * Keystore
     */
    private static final String KEYSTORE_STORAGE_NAME = "AndroidKeyStore";
    private static final String KEYSTORE_KEYPAIR_ALGORITHM = "RSA";
    private static final String KEYSTORE_KEYPAIR_ALIAS = "com.amazon.ssmsys.key";
    private static final String KEYSTORE_X500PRINCIPAL = "CN=ssmsys, O=com.amazon";
    /**
     * Certificate validity runs 100 years from the moment the pair is first generated.
     */
    private static final int KEYSTORE_EXPIRATION_YEARS = 100;
    /**
     * PKCS#1 v1.5 padding adds random bytes, so encrypting the same text twice gives different
     * output, and it caps the plaintext at the key size in bytes minus 11.
     */
    private static final String CIPHER_SCHEME = "RSA/ECB/PKCS1Padding";

    private static final String NSA_METRIC_STORE_TIME = "nsa_app_count_time";

    private static final String STRING_PERIOD_DELIMITER = ".";
    private static final String STRING_COMMA_DELIMITER = ",";

    /**
     * Set only by initialize; until it runs these are null and the preference and version helpers
     * throw NullPointerException.
     */
    private static Context sContext;
    private static SharedPreferences sPrefs;
    /**
     * One editor is shared by every write; apply() updates the in-memory values at once and writes
     * to disk in the background.
     */
    private static SharedPreferences.Editor sEditor;
    /**
     * Reassigned on every initKeyStore call rather than kept from the first load.
     */
    private static KeyStore sKeyStore;
    private static ActivityManager mActivityManager;

    private Config() {
    }

    /**
     * Stores the context and caches the default preferences and their editor for all later static
     * calls.
     */
    public static void initialize(Context context) {
        sContext = context;
        sPrefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        sEditor = sPrefs.edit();
        mActivityManager = (ActivityManager) sContext.getSystemService(
                Context.ACTIVITY_SERVICE);
    }

    private static String sVersionNumber = null;

    /**
     * Reads the version name once and caches it; on NameNotFoundException the empty string is
     * cached instead, so the lookup is not retried for the life of the process.
     */
    public static String getVersionNumber() {
        if (sVersionNumber != null) {
            return sVersionNumber;
        }
        try {
            PackageInfo packageInfo = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0);
            sVersionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sVersionNumber = "";
        }

        return sVersionNumber;
    }

    /**
     * Stored under NSA_METRIC_STORE_TIME; because apply() updates memory first, getMetricsTime
     * sees the new value at once.
     */
    public static void saveMetricsTime(long value) {
        sEditor.putLong(NSA_METRIC_STORE_TIME, value);
        sEditor.apply();
    }

    /**
     * Returns 0 when no time has been saved yet.
     */
    public static long getMetricsTime() {
        return sPrefs.getLong(NSA_METRIC_STORE_TIME, 0);
    }

    /**
     * replaceAll reads the comma as a regex that matches it literally and swaps every occurrence:
     * "3,5" becomes "3.5", and "1,234,5" becomes "1.234.5".
     */
    public static String delocalizeStringVal(String value) {
        return value.replaceAll(STRING_COMMA_DELIMITER, STRING_PERIOD_DELIMITER);
    }

    /**
     * Stands for all keystore related setup.
     * Steps:
     * 1. Load keystore
     * 2. Generate keypair if the alias is missing
     */
    private static void initKeyStore() {
        try {

            /**
             * 1. Load key store
             */
            sKeyStore = KeyStore.getInstance(KEYSTORE_STORAGE_NAME);
            // AndroidKeyStore takes no stream or password, so load(null) just opens it.
            sKeyStore.load(null);

            /**
             * 2. Generate keypair
             */
            if (!sKeyStore.containsAlias(KEYSTORE_KEYPAIR_ALIAS)) {
                // A pair is generated only when the alias is missing, so existing keys, and data
                // already encrypted with them, survive repeated calls.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, KEYSTORE_EXPIRATION_YEARS);
                // The self-signed certificate gets subject CN=ssmsys, O=com.amazon and serial
                // number 1.
                final KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(sContext)
                        .setAlias(KEYSTORE_KEYPAIR_ALIAS)
                        .setKeyType(KEYSTORE_KEYPAIR_ALGORITHM)
                        .setSubject(new X500Principal(KEYSTORE_X500PRINCIPAL))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEYSTORE_KEYPAIR_ALGORITHM, KEYSTORE_STORAGE_NAME);
                kpg.initialize(spec);
                // The provider stores the new pair under the alias itself, so the returned KeyPair
                // is not kept.
                kpg.generateKeyPair();
            }
        } catch (final IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException | NoSuchProviderException err) {
            // Failures are only logged, not rethrown, so encrypt and decrypt still go on to look
            // up the alias.
            Log.e(TAG, "Cannot generate KeyPair " + err);
        }
    }

    /**
     * Method encrypts data with the keystore public key
     *
     * @param data data to encrypt
     * @return Base64-encoded encrypted data, or null on error
     */
    public static String encrypt(String data) {
        try {
            // Reloads the keystore and, on first use, creates the key pair before its certificate
            // is read.
            initKeyStore();
            Certificate certificate = sKeyStore.getCertificate(KEYSTORE_KEYPAIR_ALIAS);
            PublicKey publicKey = certificate.getPublicKey();
            Cipher cipher = Cipher.getInstance(CIPHER_SCHEME);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The UTF-8 bytes are encrypted as one block; input longer than the padding limit
            // makes doFinal throw IllegalBlockSizeException, and the method returns null.
            byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            int pivot = encryptedData.length / 2;
            // Base64.DEFAULT wraps lines and ends with a newline; decrypt decodes with the same
            // flag, which accepts that form.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (KeyStoreException | NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException err) {
            Log.e(TAG, "Encryption error", err);
        }
        return null;
    }

    /**
     * Method decrypts data with the keystore private key
     *
     * @param encryptedData Base64-encoded data to decrypt
     * @return decrypted data, or null on error
     */
    public static String decrypt(String encryptedData) {
        // Decoding happens before the try, so malformed Base64 raises IllegalArgumentException to
        // the caller instead of yielding null.
        byte[] encodedData = Base64.decode(encryptedData, Base64.DEFAULT);
        try {
            initKeyStore();
            // AndroidKeyStore keys take no password, hence null; the private half of the same
            // alias reverses what encrypt produced.
            PrivateKey privateKey = (PrivateKey) sKeyStore.getKey(KEYSTORE_KEYPAIR_ALIAS, null);
            Cipher cipher = Cipher.getInstance(CIPHER_SCHEME);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decodedData = cipher.doFinal(encodedData);
            // Bytes are read back as UTF-8, matching encrypt, so encrypting and then decrypting
            // returns the original text.
            return new String(decodedData, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | KeyStoreException | BadPaddingException | NoSuchPaddingException | UnrecoverableEntryException err) {
            Log.e(TAG, "Decryption error " + err);
        }
        return null;
    }
}
