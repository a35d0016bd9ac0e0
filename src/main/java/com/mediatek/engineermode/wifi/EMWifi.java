/*
 * Bridges Java to the em_wifi_jni native library for Wi-Fi engineering operations. These cover
 * test and normal modes, EEPROM and register reads and writes, channel, rate and power settings,
 * and thermal queries. Each method is static and native, and returns an int from the native side.
 * Where a method takes an array parameter, that array is the only way the native side can hand
 * back extra values, so callers allocate it before the call. The library loads once, when the
 * class is first initialized, before any native method can be resolved.
 */
package com.mediatek.engineermode.wifi;

public class EMWifi {
    /**
     * Public mutable static flags shared across all callers. This class never reads or writes them
     * itself.
     */
    public static boolean sIsInitialed = false;
    public static boolean sEMWifiWorked = false;
    public static boolean sIs5GNeeded = true;

	public static native int setDPDFromFile(String filename);
	public static native int setEEPRomFromFile(String filename);
	public static native int setStandBy();
	public static native int setTestMode();
	public static native int setNormalMode();
	/**
	 * The result array must be allocated by the caller, because native code can fill it but cannot
	 * replace the reference.
	 */
	public static native int getPacketRxStatus(long[] result, int value);
	public static native int getPacketTxStatusEx(long[] ok, int value);
	public static native int doCTIATestSet(long u4TestMode,
			long u4TestChanFreq);
	public static native int doCTIATestGet(long u4TestMode,
			long[] u4Value);
	public static native int getXtalTrimToCr(long[] XtalTrimValue);
	public static native int initial();
	public static native int unInitial();
	public static native int getEEPRomSize(long[] EE_Size);
	/**
	 * Reads go through a long[] out parameter, while the matching writes take the value directly.
	 */
	public static native int readEEPRom16(long CmdValue, long[] ReadData);
	public static native int readSpecEEPRom16(long CmdValue, long[] Value);
	public static native int getSpecEEPRomSize(long[] EE_Size);
	public static native int writeEEPRom16(long CmdValue, long WriteData);
	public static native int eepromWriteByteStr(long offset, long length,
			String data);
	public static native int eepromReadByteStr(long offset, long length,
			byte[] data);
	public static native int writeMCR32(long CmdValue, long WriteData);
	public static native int readMCR32(long CmdValue, long[] ReadData);
	public static native int writeDPD32(long CmdValue, long WriteData);
	public static native int readDPD32(long CmdValue, long[] ReadData);
	public static native int setOutputPin(long ClkStop, long ClkCtrl);
	public static native int getDPDLength(long[] DPDLength);
	public static native int setCarrierSuppression(long channel, long ap1,
			long ap2);
	public static native int setAnritsu8860bTestSupportEn(long mode);
	public static native int getSupportedRates(int[] SupportedRates,
			long Channel);
	public static native int getSupportChannelList(long[] SupportedChannels);
	public static native int readTxPowerFromEEPromEx(long TxCount, long Index,
			long[] Power, int band);
	public static native int setEEPRomSize(long EE_Size);
	public static native int setEEPromCKSUpdated();
	public static native int getATParam(long paramId, long[] param);
	public static native int setATParam(long paramId, long param);
	public static native int setOutputPower(long channel, long mode,
			int outputpower);
	public static native int setLocalFrequecy(long ChannelOffset, long
			LocalFrequecy);
	public static native int setChannel(long Channel);
	public static native int queryThermoInfo(long[] ThermoResult, int
			ThermoResultLen);
	public static native int setThermoEn(long onOff);
	public static native int setPnpPower(long pnpEnable);
	public static native int setXtalTrimToCr(long XtalTrimValue);
	public static native int setOperatingCountry(String operatingCountry);

	static {
		// Runs once at class initialization. If the library is missing, this throws
		// UnsatisfiedLinkError and the class cannot be used, so no native method below is ever
		// reached.
		System.loadLibrary("em_wifi_jni");
	}

	/**
	 * Do-nothing constructor.*/
    public EMWifi() {
    }
}
