/*
 * Stand-in for the device's media DRM module (a Robolectric shadow of MediaDrm, which Robolectric
 * lacks): a ClearKey module, any other scheme unsupported. Sessions are opened and closed; a key
 * request is the JSON list of the key ids in the init data ("keyids" JSON, else cenc PSSH boxes);
 * a key response is a JSON Web Key set whose keys the session keeps (queryKeyStatus reports them),
 * and a persistent one is also stored under the key set id it returns, for restoreKeys and
 * removeKeys; its properties are settable (deviceUniqueId: the device's serial number); crypto
 * sessions encrypt and decrypt (AES/CBC/NoPadding) and sign and verify (HmacSHA256) with the
 * session's keys. Only the members QzClientDRM calls.
 */
package com.amazon.ssmsys.host;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(MediaDrm.class)
public class ShadowDeviceMediaDrm {
    private static final UUID CLEARKEY = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");
    private static final String CIPHER = "AES/CBC/NoPadding";
    private static final String MAC = "HmacSHA256";
    /** The device's persistent licenses: key set id to keys (key id in hex to key). */
    private static final Map<String, Map<String, byte[]>> sLicenses = new ConcurrentHashMap<>();
    private static final AtomicInteger sKeySets = new AtomicInteger();

    /** The open sessions: session id to keys. */
    private final Map<String, Map<String, byte[]>> mSessions = new HashMap<>();
    private final Map<String, String> mStrings = new HashMap<>(Map.of(MediaDrm.PROPERTY_VENDOR, "stand-in",
            MediaDrm.PROPERTY_VERSION, "1.0", MediaDrm.PROPERTY_DESCRIPTION, "ClearKey",
            MediaDrm.PROPERTY_ALGORITHMS, CIPHER + "," + MAC));
    private final Map<String, byte[]> mBytes = new HashMap<>(Map.of(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID,
            Build.getSerial().getBytes(StandardCharsets.UTF_8)));
    private int mNextSession;

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return CLEARKEY.equals(uuid);
    }

    @Implementation
    protected void native_setup(Object mediaDrm, byte[] uuid, String appPackageName) throws UnsupportedSchemeException {
        ByteBuffer b = ByteBuffer.wrap(uuid);
        if (!isCryptoSchemeSupported(new UUID(b.getLong(), b.getLong()))) {
            throw new UnsupportedSchemeException("Unsupported scheme " + hex(uuid));
        }
    }

    @Implementation
    protected byte[] openSession() {
        byte[] sessionId = String.valueOf(++mNextSession).getBytes(StandardCharsets.UTF_8);
        mSessions.put(hex(sessionId), new HashMap<>());
        return sessionId;
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        keys(sessionId);
        mSessions.remove(hex(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                HashMap<String, String> optionalParameters) {
        keys(scope);
        JsonArray kids = new JsonArray();
        if (mimeType.equals("keyids")) {
            kids = JsonParser.parseString(new String(init, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("kids");
        } else {
            // PSSH boxes: size, "pssh", version and flags, system id, then (version 1) the key ids
            ByteBuffer box = ByteBuffer.wrap(init);
            while (box.remaining() >= 8) {
                int start = box.position();
                int size = box.getInt();
                if (box.getInt() == 0x70737368 && box.get() == 1) {
                    box.position(start + 28);
                    for (int n = box.getInt(); n > 0; n--) {
                        byte[] kid = new byte[16];
                        box.get(kid);
                        kids.add(Base64.getUrlEncoder().withoutPadding().encodeToString(kid));
                    }
                }
                box.position(start + Math.max(size, 8));
            }
        }
        JsonObject request = new JsonObject();
        request.add("kids", kids);
        request.addProperty("type", keyType == MediaDrm.KEY_TYPE_OFFLINE ? "persistent-license" : "temporary");
        MediaDrm.KeyRequest keyRequest = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(keyRequest, "mData", request.toString().getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(keyRequest, "mDefaultUrl", "");
        return keyRequest;
    }

    /** Keeps the set's keys in the session; a persistent license also under a new key set id (returned). */
    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        Map<String, byte[]> keys = keys(scope);
        JsonObject set = JsonParser.parseString(new String(response, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement key : set.getAsJsonArray("keys")) {
            JsonObject jwk = key.getAsJsonObject();
            keys.put(hex(Base64.getUrlDecoder().decode(jwk.get("kid").getAsString())),
                    Base64.getUrlDecoder().decode(jwk.get("k").getAsString()));
        }
        if (!set.has("type") || !set.get("type").getAsString().equals("persistent-license")) {
            return new byte[0];
        }
        byte[] keySetId = ("keyset" + sKeySets.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        sLicenses.put(hex(keySetId), new HashMap<>(keys));
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        keys(sessionId).putAll(known(sLicenses, hex(keySetId)));
    }

    /** Drops a stored license by its key set id, or else a session's keys. */
    @Implementation
    protected void removeKeys(byte[] id) {
        if (sLicenses.remove(hex(id)) == null) {
            keys(id).clear();
        }
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        keys(sessionId).keySet().forEach(kid -> status.put(kid, "usable"));
        return status;
    }

    @Implementation
    protected String getPropertyString(String name) {
        return known(mStrings, name);
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return known(mBytes, name);
    }

    @Implementation
    protected void setPropertyString(String name, String value) {
        mStrings.put(name, value);
    }

    @Implementation
    protected void setPropertyByteArray(String name, byte[] value) {
        mBytes.put(name, value);
    }

    // the crypto session's calls

    @Implementation
    protected static void setCipherAlgorithmNative(MediaDrm drm, byte[] sessionId, String algorithm) {
        supported(drm, sessionId, CIPHER, algorithm);
    }

    @Implementation
    protected static void setMacAlgorithmNative(MediaDrm drm, byte[] sessionId, String algorithm) {
        supported(drm, sessionId, MAC, algorithm);
    }

    @Implementation
    protected static byte[] encryptNative(MediaDrm drm, byte[] sessionId, byte[] keyId, byte[] input, byte[] iv)
            throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, drm, sessionId, keyId, input, iv);
    }

    @Implementation
    protected static byte[] decryptNative(MediaDrm drm, byte[] sessionId, byte[] keyId, byte[] input, byte[] iv)
            throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, drm, sessionId, keyId, input, iv);
    }

    @Implementation
    protected static byte[] signNative(MediaDrm drm, byte[] sessionId, byte[] keyId, byte[] message)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC);
        mac.init(new SecretKeySpec(key(drm, sessionId, keyId), MAC));
        return mac.doFinal(message);
    }

    @Implementation
    protected static boolean verifyNative(MediaDrm drm, byte[] sessionId, byte[] keyId, byte[] message,
                                          byte[] signature) throws GeneralSecurityException {
        return MessageDigest.isEqual(signNative(drm, sessionId, keyId, message), signature);
    }

    private static byte[] aes(int mode, MediaDrm drm, byte[] sessionId, byte[] keyId, byte[] input, byte[] iv)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, new SecretKeySpec(key(drm, sessionId, keyId), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    private static void supported(MediaDrm drm, byte[] sessionId, String supported, String algorithm) {
        ((ShadowDeviceMediaDrm) Shadow.extract(drm)).keys(sessionId);
        if (!supported.equals(algorithm)) {
            throw new IllegalArgumentException("Unsupported algorithm " + algorithm);
        }
    }

    private static byte[] key(MediaDrm drm, byte[] sessionId, byte[] keyId) {
        return known(((ShadowDeviceMediaDrm) Shadow.extract(drm)).keys(sessionId), hex(keyId));
    }

    /** The keys of an open session. */
    private Map<String, byte[]> keys(byte[] sessionId) {
        return known(mSessions, hex(sessionId));
    }

    /** The value of a name the map knows. */
    private static <T> T known(Map<String, T> map, String name) {
        T value = map.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Unknown " + name);
        }
        return value;
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
