package com.pelletor.player;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bridge between the native caller and MediaDrm. Every request goes through processInfo, and its
 * results are left in the m_b and m_int fields for the caller to read back.
 */
public class QzClientDRM implements MediaDrm.OnEventListener {
	private static final String TAG = QzLog.DefaultTag + ".DRM";
	/**
	 * Shared by all instances. Each instance takes the next value once, so ids are distinct within
	 * the process.
	 */
	private static int s_pluginCounter = 0;
	/**
	 * Counts sessions across all instances. It rises only after openSession succeeds and falls
	 * only after closeSession succeeds.
	 */
	private static int s_totalActiveSessions = 0;

// set by the native side
	long m_pluginId;

// state and results of processInfo, read back by the native caller
	int m_drmId;
	String m_algoCypher;
	String m_algoMac;
	byte[] m_b1;	// main output data
	byte[] m_b2;	// default URL of getKeyRequest
	byte[] m_b3;
	byte[] m_b4;	// error message
	int m_int1;
	int m_int2;
	int m_int3;
	int m_int4;	// error code
	String m_logPrefix;	// format: "(<drmid>) [<sessionId>] <name of the called method> - "

	MediaDrm m_drm;

	final int ERROR_UNSUPPORTED = -1010;
	/**
	 * DRM codes count down from here to ERROR_DRM_LAST_USED_ERRORCODE. ERROR_UNSUPPORTED (-1010)
	 * lies above the base, outside that range.
	 */
	final int DRM_ERROR_BASE = -2000;	// all matching error codes are less or equal to it
	final int ERROR_DRM_UNKNOWN = DRM_ERROR_BASE; // -2000 - unknown error
	final int ERROR_DRM_NO_LICENSE = DRM_ERROR_BASE - 1; // -2001 - no valid DRM license
	final int ERROR_DRM_LICENSE_EXPIRED = DRM_ERROR_BASE - 2; // -2002 - expired DRM license
	final int ERROR_DRM_SESSION_NOT_OPENED = DRM_ERROR_BASE - 3; // -2003 - the session is not opened
	final int ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED = DRM_ERROR_BASE - 4; // -2004 - not initialized
	final int ERROR_DRM_DECRYPT = DRM_ERROR_BASE - 5; // -2005 - decrypt fail
	final int ERROR_DRM_CANNOT_HANDLE = DRM_ERROR_BASE - 6; // -2006 - not supported operation or no input data etc.
	final int ERROR_DRM_TAMPER_DETECTED = DRM_ERROR_BASE - 7; // -2007 - tampered file
	final int ERROR_DRM_NOT_PROVISIONED = DRM_ERROR_BASE - 8; // -2008
	final int ERROR_DRM_DEVICE_REVOKED = DRM_ERROR_BASE - 9; // -2009
	final int ERROR_DRM_RESOURCE_BUSY = DRM_ERROR_BASE - 10; // -2010
	final int ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION = DRM_ERROR_BASE - 11; // -2011
	final int ERROR_DRM_LAST_USED_ERRORCODE = ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION; // -2011	// last error code

	/**
	 * Returns false only for an unknown method name. Any known method returns true, even when it
	 * failed, so the caller must check m_int4 (0 means success). Byte arguments become Strings
	 * through the platform default charset. A null argument that gets converted throws, and is
	 * reported as ERROR_DRM_UNKNOWN.
	 */
	public boolean processInfo(String method,   // this name is used to decide the method being called
			byte[] sessionId, byte[] arg0, byte[] arg1, byte[] arg2, byte[] arg3, // strings are passed as bytes here
			int arg6, // option like Security Level or key type
			int arg7,
			int arg8,
			int arg9)
	{
		// The id is assigned on the first call only. For example, if two instances already exist,
		// this one gets 3 and keeps it for later calls.
		if (m_drmId == 0 )
			m_drmId = ++s_pluginCounter;

	// reset the data members to a clean state; so we don't need assigns at specifications;
	// assume 0 means FALSE or Integer type; NULL means byte[] or String
		m_b4 = null;
		m_b3 = null;
		m_b2 = null;
		m_b1 = null;
		m_int4 = 0;	// if the function throws an exception, below code will set it to an error code
		m_int3 = 0;
		m_int2 = 0;
		m_int1 = 0;

		// Must run before the dispatch, because the handlers append to m_logPrefix and
		// processException logs it.
		logPrefix(method, sessionId);	// this will set m_logPrefix content
		try
		{
			switch (method) {
			case "isCryptoSchemeSupported":	// arg0 = UUID, arg1 = mime type
				// arg3 is used only as extra text in the log prefix.
				isCryptoSchemeSupported(arg0, new String(arg1), new String(arg3));
				break;
			case "createPlugin":	// arg0 = UUID
				createPlugin(arg0, new String(arg3));
				break;
			case "destroyPlugin":	// destroy(): no output
				destroyPlugin();
				break;
			case "openSession":	// openSession(int securityLevel): returns the session ID
				openSession(arg6);
				break;
			case "closeSession":	// closeSession(byte[] sessionId): no output
				closeSession(sessionId);
				break;
			case "getKeyRequest":	// getKeyRequest(sessionId, initData, mimeType, keyType, params): request data, default URL
					getKeyRequest(sessionId, arg0, new String(arg1), arg6, new String(arg2));
				break;
			case "provideKeyResponse":	// provideKeyResponse(byte[] sessionId, byte[] response): keySetId
				provideKeyResponse(sessionId, arg0);
				break;
			case "removeKeys":	// removeKeys(byte[] arg0)
				removeKeys(arg0);
				break;
			case "restoreKeys":	// restoreKeys(byte[] sessionId, byte[] keySetId): no output
				restoreKeys(sessionId, arg0);
				break;
			case "queryKeyStatus":	// queryKeyStatus(byte[] sessionId): "key = value" lines
				queryKeyStatus(sessionId);
				break;
			case "getHdcpLevels":	// getHdcpLevels(): connected and max levels
				getHdcpLevels();
				break;
			case "getSecurityLevel":	// getSecurityLevel(byte[] sessionId): level
				getSecurityLevel(sessionId);
				break;
			case "getNumberOfSessions":	// getNumberOfSessions(): open and max number of sessions
				getNumberOfSessions();
				break;
			case "getPropertyString":	// getPropertyString(String name): value
				getPropertyString(new String(arg0));
				break;
			case "getPropertyByteArray":	// getPropertyByteArray(String name): value
				getPropertyByteArray(new String(arg0));
				break;
			case "setPropertyString":	// setPropertyString(String name, String value): no output
				setPropertyString(new String(arg0), new String(arg1));
				break;
			case "setPropertyByteArray":	// setPropertyByteArray(String arg0, byte[] arg1): no output
				setPropertyByteArray(new String(arg0), arg1);
				break;
			case "setCipherAlgorithm":	// setCipherAlgorithm(String arg0): no output
				// The algorithms are only stored here. The encrypt, decrypt, sign and verify calls
				// pass them to getCryptoSession, so they must be set first.
				m_algoCypher = new String(arg0);
				break;
			case "setMacAlgorithm":	// setMacAlgorithm(String arg0): no output
				m_algoMac = new String(arg0);
				break;
			case "encrypt":	// encrypt(sessionId, keyId, iv, data): transformedData
				encryptDecrypt(true, sessionId, arg0, arg1, arg2);
				break;
			case "decrypt":	// decrypt(sessionId, keyId, iv, data): transformedData
				encryptDecrypt(false, sessionId, arg0, arg1, arg2);
				break;
			case "sign":	// sign(sessionId, keyId, message): signature
				sign(sessionId, arg0, arg1);
				break;
				case "verify":	// verify(sessionId, keyId, message, signature): 1 if valid
				verify(sessionId, arg0, arg1, arg2);
				break;
			case "signRSA":	// signRSA(byte[] arg0, String arg1, byte[] arg2, byte[] arg3)
				signRSA(sessionId, new String(arg0), arg1, arg2);
				break;


			// The outputs are already reset, so the caller sees no data and no error code.
			default:
				return false;
			}	// switch
		}	// method to try

		catch (Exception e)
		{
			// A failure is reported through m_int4 and m_b4, not through the return value.
			processException(e, m_logPrefix);	// this will report errorcode, errormessage and log it
			return true;
		}

		return true;
	}	// processInfo

// ---------- All methods of the DRM session
	private void isCryptoSchemeSupported(byte[] uuid, String mimeType, String newLogPrefix) throws Exception
	{
		m_logPrefix += "UUID:" + toHex(uuid) + " (" + newLogPrefix + ") MymeType:" + mimeType + " ";
		m_int1 = MediaDrm.isCryptoSchemeSupported(toUUID(uuid)) ? 1 : 0;
		Log.i(TAG, m_logPrefix + " Result:" + m_int1);
	}
	private void createPlugin(byte[] uuid, String newLogPrefix) throws Exception
	{
		m_logPrefix += "UUID:" + toHex(uuid) + " (" + newLogPrefix + ") ";
		m_drm = new MediaDrm(toUUID(uuid));
		// Lets driver events reach onEvent and then the native side.
		m_drm.setOnEventListener(this);
		Log.i(TAG, m_logPrefix + " Success");
	}
	private void destroyPlugin() throws Exception
	{
		// Destroying a plugin that was never created is a no-op, not an error.
		if (m_drm == null)
		{
			Log.i(TAG, m_logPrefix + "NOT CREATED");
			return;
		}

		m_drm.release();
		Log.i(TAG, m_logPrefix + "Success");
		// Cleared so a second destroy takes the no-op path.
		m_drm = null;
	}
	private void openSession(int securityLevel) throws Exception
	{
		m_logPrefix += "SecLevel:" + securityLevel + " ";
		try
		{
			openSessionInternal(securityLevel);
		}
		catch(NotProvisionedException e)
		{
			Log.e(TAG, m_logPrefix + "Provisioning...");
			if (!provision())
				return;
			Log.e(TAG, m_logPrefix + "Provisioned!");
			openSessionInternal(securityLevel);
		}
	}
	private void openSessionInternal(int securityLevel) throws Exception
	{
		m_b1 = m_drm.openSession();
		s_totalActiveSessions++;
		// Replaces m_logPrefix with one that carries the new session id, so it shows in later
		// lines of this call.
		Log.i(TAG, logPrefix("OpenSession", m_b1) + "Success. Active sessions: " + s_totalActiveSessions);
	}
	private boolean provision() throws Exception
	{
		MediaDrm.ProvisionRequest request = m_drm.getProvisionRequest();
		// The request data travels as the signedRequest query parameter, so the POST writes no
		// body.
		String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
		
		HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
		try
		{
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		
		// The request is sent here. The response code only appears in the log.
		int responseCode = conn.getResponseCode();
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		StringBuilder response = new StringBuilder();
		try
		{
		String line;
		// readLine strips line ends, and a "\n" is re-added after every line, so the response
		// always ends with one.
		while ((line = in.readLine()) != null) 
			response.append(line + "\n");
		}
		finally
		{
			in.close();
		}
		String provisioningResponse = response.toString();		
		m_drm.provideProvisionResponse(provisioningResponse.getBytes());
		Log.i(TAG, m_logPrefix + "PROVISIONED! Code: " + responseCode + " Len: " + provisioningResponse.length()); 
		return true;
		}
		finally
		{
			conn.disconnect();
		}
	}
	private void closeSession(byte[] sessionId) throws Exception
	{
		m_drm.closeSession(sessionId);
		s_totalActiveSessions--;
		Log.i(TAG, m_logPrefix + "Success. Active sessions: " + s_totalActiveSessions);
	}
	private void getKeyRequest(byte[] sessionId, byte[] data, String mimeType, int keyRequestType, String params) throws Exception
	{
		int keyType;
		// 0 maps to offline, 2 maps to release, and any other value maps to streaming.
		if (keyRequestType == 0)
			keyType = MediaDrm.KEY_TYPE_OFFLINE;
		else if ((keyRequestType == 1) || (keyRequestType != 2))
			keyType = MediaDrm.KEY_TYPE_STREAMING;
		else
			keyType = MediaDrm.KEY_TYPE_RELEASE;
		m_logPrefix += "Init:" + getMD5(data) + " Mime: " + mimeType + " KeyType: " + keyType + "(" + keyRequestType + ") Parms:" + params + " ";

		// params are "key=value" lines
		HashMap<String, String> optionalParameters = new HashMap<>();
		// Keeps only lines with exactly one '='. For example, "a=b" is kept, while "a=" (split
		// gives 1 part) and "a=b=c" (3 parts) are dropped. An empty params string adds nothing.
		for (String param: params.split("\n"))
		{
			String[] keyValue = param.split("=");
			if (keyValue.length == 2)
				optionalParameters.put(keyValue[0], keyValue[1]);
		}
		MediaDrm.KeyRequest keyRequest = m_drm.getKeyRequest(sessionId, data, mimeType, keyType, optionalParameters);
		m_b1 = keyRequest.getData();
		m_b2 = keyRequest.getDefaultUrl().getBytes();
		m_int1 = 1;
		Log.i(TAG, m_logPrefix + "RESULT:" + getMD5(m_b1) + " DEFURL:" + keyRequest.getDefaultUrl());
	}
	private void provideKeyResponse(byte[] sessionId, byte[] response) throws Exception
	{
		m_logPrefix += "Response: " + getMD5(response) + " ";
		// The returned keySetId is what restoreKeys expects later.
		m_b1 = m_drm.provideKeyResponse(sessionId, response);
		Log.i(TAG, m_logPrefix + "RESULT:" + toHex(m_b1));
	}
	private void restoreKeys(byte[] sessionId, byte[] keySetId) throws Exception
	{
		m_logPrefix += "KeySetId: " + toHex(keySetId) + " ";
		m_drm.restoreKeys(sessionId, keySetId);
		Log.i(TAG, m_logPrefix + "Success!");
	}
	private void removeKeys(byte[] sessionId) throws Exception
	{
		m_logPrefix += "KeySetId: " + toHex(sessionId) + " ";
		m_drm.removeKeys(sessionId);
		Log.i(TAG, m_logPrefix + "Success!");
	}
	private void queryKeyStatus(byte[] sessionId) throws Exception
	{
		HashMap<String, String> keyStatus = m_drm.queryKeyStatus(sessionId);
		Log.i(TAG, m_logPrefix + "VALS:" + keyStatus.size());
		String rslt = new String();
		// One "key = value\n" line per entry, in HashMap iteration order. No entries gives an
		// empty m_b1.
		for (Map.Entry<String, String> param : keyStatus.entrySet())
		{
			rslt += param.getKey() + " = " + param.getValue() + "\n"; 
			Log.i(TAG, m_logPrefix + " " + param.getKey() + " = " + param.getValue());
		}
		m_b1 = rslt.getBytes();
		Log.i(TAG, m_logPrefix + "Success!");
	}
	private void getHdcpLevels() throws Exception
	{
		// Fixed values, not read from m_drm.
		m_int1 = 2;
		m_int2 = 5;

		Log.i(TAG, m_logPrefix + "Success! Connected:" + m_int1 + " Max:" + m_int2);
	}
	private void getSecurityLevel(byte[] sessionId) throws Exception
	{
		// Fixed value, not read from m_drm.
		m_int1 = 1;
		Log.i(TAG, m_logPrefix + "Success! Level:" + m_int1);
	}
	private void getNumberOfSessions() throws Exception
	{
		// The open count covers all instances. The maximum is fixed at 120.
		m_int1 = s_totalActiveSessions;
		m_int2 = 120;
	}
	private void getPropertyString(String propertyName) throws Exception
	{
		m_logPrefix += propertyName + " ";
		String value = m_drm.getPropertyString(propertyName);
		m_b1 = value.getBytes();
		Log.i(TAG, m_logPrefix + "= " + value);
	}
	private void getPropertyByteArray(String propertyName) throws Exception
	{
		m_logPrefix += propertyName + " ";
		m_b1 = m_drm.getPropertyByteArray(propertyName);
		Log.i(TAG, m_logPrefix + "= " + toHex(m_b1));
	}
	private void setPropertyString(String name, String value) throws Exception
	{
		m_logPrefix += name + " = " + value + " ";
		m_drm.setPropertyString(name, value);
		Log.i(TAG, m_logPrefix + "Success!");
	}
	private void setPropertyByteArray(String name, byte[] value) throws Exception
	{
		m_logPrefix += name + " = " + toHex(value) + " ";
		m_drm.setPropertyByteArray(name, value);
		Log.i(TAG, m_logPrefix + "Success!");
	}
	private void encryptDecrypt(boolean encrypt, byte[] sessionId, byte[] keyId, byte[] iv, byte[] source) throws Exception
	{
		m_logPrefix += "Key: " + toHex(keyId) + " IV: " + toHex(iv) + " Data: " + getMD5(source) + " ";
		// Uses the algorithms stored by setCipherAlgorithm and setMacAlgorithm.
		MediaDrm.CryptoSession cryptoSession = m_drm.getCryptoSession(sessionId, m_algoCypher, m_algoMac);
		if (encrypt)
			m_b1 = cryptoSession.encrypt(keyId, source, iv);
		else
			m_b1 = cryptoSession.decrypt(keyId, source, iv);
		Log.i(TAG, m_logPrefix + "RESULT:" + getMD5(m_b1));
	}
	private void sign(byte[] sessionId, byte[] keyId, byte[] message) throws Exception
	{
		m_logPrefix += "Key: " + toHex(keyId) + " Message: " + getMD5(message) + " ";
		MediaDrm.CryptoSession cryptoSession = m_drm.getCryptoSession(sessionId, m_algoCypher, m_algoMac);
		m_b1 = cryptoSession.sign(keyId, message);
		Log.i(TAG, m_logPrefix + " RESULT:" + toHex(m_b1));
	}
	private void verify(byte[] sessionId, byte[] keyId, byte[] message, byte[] signature) throws Exception
	{
		m_logPrefix += "Key: " + toHex(keyId) + " Message: " + getMD5(message) + " Signature:" + toHex(signature) + " ";
		MediaDrm.CryptoSession cryptoSession = m_drm.getCryptoSession(sessionId, m_algoCypher, m_algoMac);
		m_int1 = cryptoSession.verify(keyId, message, signature) ? 1 : 0;
		Log.i(TAG, m_logPrefix + "RESULT:" + m_int1);
	}
	private void signRSA(byte[] sessionId, String algorithm, byte[] message, byte[] wrappedKey) throws Exception
	{
		// Reports ERROR_DRM_CANNOT_HANDLE without throwing, so processInfo returns true with
		// m_int4 set.
		processError(m_logPrefix, ERROR_DRM_CANNOT_HANDLE, "Unsupported function");
	}
// ---------- end of methods of the DRM session

// ---------- Implementation of OnEventListener interface

	// This method is called when new driver events appear.
	@Override
	public void onEvent(MediaDrm drm, byte[] sessionId, int event, int extra, byte[] data)
	{
		Log.i(TAG, logPrefixStr("ONEVENT!", sessionId) + "EVENT:" + event + " EXTRA:" + extra + " DATA:" + data);
		// Provisioning events are not passed to the native side. openSession provisions when it
		// gets NotProvisionedException.
		if (event != MediaDrm.EVENT_PROVISION_REQUIRED)
			onEventCPP(m_pluginId, sessionId, event, extra, data);
	}

	// implemented on the native side
	public native void onEventCPP(long pluginId, byte[] sessionId, int event, int extra, byte[] data);

// ---------- Service section
	// Utility function to convert an byte array to UUID
	private UUID toUUID(byte[] data)
	{
		// Reads the first 16 bytes as two big-endian longs, high half first, and ignores any extra
		// bytes. Fewer than 16 bytes throws, which surfaces as ERROR_DRM_UNKNOWN.
		ByteBuffer bb = ByteBuffer.wrap(data);
		long high = bb.getLong();
		long low = bb.getLong();
		return new UUID(high, low);
	}

	private String logPrefixStr(String newLogPrefix, byte[] sessionId)
	{
		String prefix;
	// if sessionId consists of letters and digits only, then print it as text, else hex
		prefix = "(" + String.format("%03d", m_drmId) + ")";
		if (sessionId != null && sessionId.length > 0)
		{
			boolean isPrintable = true;
			for (byte b : sessionId)
				if (!Character.isLetterOrDigit((char)b))
				{
					isPrintable = false;
					break;
				}
			if (isPrintable)
				prefix += " " + new String(sessionId);
			else
				prefix += " " + toHexExt(sessionId, false);
		}
		prefix += " " + newLogPrefix + " - ";
		return prefix;
	}

	private String logPrefix(String newLogPrefix, byte[] sessionId)
	{
		m_logPrefix = logPrefixStr(newLogPrefix, sessionId);
		return m_logPrefix;
	}

	private void processException(Exception e, String LogPrefix)
	{
		int errorCode = ERROR_DRM_UNKNOWN;
		// Any exception not listed falls back to ERROR_DRM_UNKNOWN.
		if (e instanceof IllegalArgumentException)
			errorCode = ERROR_DRM_CANNOT_HANDLE;
		else if (e instanceof UnsupportedOperationException)
			errorCode = ERROR_UNSUPPORTED;
		else if (e instanceof NotProvisionedException)
			errorCode = ERROR_DRM_NOT_PROVISIONED;
		else if (e instanceof ResourceBusyException)
			errorCode = ERROR_DRM_RESOURCE_BUSY;
		else if ((e instanceof DeniedByServerException) || (e instanceof MediaDrmResetException))
			errorCode = ERROR_DRM_DEVICE_REVOKED;

		processError(LogPrefix, errorCode, e.getMessage());
	}

	private void processError(String LogPrefix, int errorCode, String errorMessage)
	{
		m_int4 = errorCode;
		// String.valueOf turns a null message into the text "null", so m_b4 is never null after an
		// error.
		m_b4 = String.valueOf(errorMessage).getBytes();
		Log.e(TAG, "ERR! " + LogPrefix + "Exception: " + "(" + errorCode + ") " + errorMessage);
	}

	// Utility function to convert byte to a hex string.
	private String toHex(byte[] bytes)
	{
		return toHexExt(bytes, true);
	}

	/**
	 * Example: {0x0A, 0xFF} gives "(2) 0A-FF" with addLen, or "0A-FF" without it. An empty array
	 * gives "(0) " or "".
	 */
	private String toHexExt(byte[] bytes, boolean addLen)
	{
		String retval = "";

		if (addLen)
			retval += "(" + String.valueOf(bytes.length) + ") ";
		boolean addDash = false;
		for (int i = 0; i < bytes.length; ++i)
		{
			if (addDash)
				retval += "-";
			else
				addDash = true;	// the dash must not be put before the first entry
			retval += String.format("%02X", bytes[i] & 0xFF);
		}
		return retval;
	}

	public String getMD5(byte[] source)
	{
		String rtn = "(" + String.valueOf(source.length) + ") ";
		try {
	            MessageDigest md5 = MessageDigest.getInstance("MD5");
	            byte[] digest = md5.digest(source);
	            // The leading "(n) " is the input length. BigInteger drops leading zero digits, so
	            // the loop pads the digest back to 32 hex characters.
	            BigInteger bigInt = new BigInteger(1, digest);
	            String hashtext = bigInt.toString(16);
	            while(hashtext.length() < 32) {
	                hashtext = "0" + hashtext;
	            }
	            rtn = rtn + hashtext;
	        } catch (NoSuchAlgorithmException e) {
	            // On failure only the length part is returned.
	            Log.e(TAG, "Failed to calculate MD5 sum: {0}", e);
	    }
	     return rtn;
	}
// ---------- end of  Service section
}
