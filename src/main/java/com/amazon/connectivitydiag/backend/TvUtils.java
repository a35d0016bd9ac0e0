/*
 * Extracts a display's name and a resolution string from raw EDID bytes. Both public entry points
 * first call validEdidData. It needs at least 128 bytes and, unless skipChecksum is set, a byte
 * sum that is a multiple of 256; when it fails they return null. parseTvModel decodes the packed
 * manufacturer letters and looks for a monitor name descriptor in the base block. parseTvRes
 * prefers a video code from a CEA extension block and falls back to the timing bitmaps in bytes
 * 36, 37 and 35, naming each result through the static tables.
 */
package com.amazon.connectivitydiag.backend;

import android.util.Log;

public class TvUtils {

    private final String TAG = "SevenOneOne - TvUtils";
    private static final boolean DBG = false;
    private static final boolean VDBG = false;

    private static final int EDID_SIZE_MANUFACTURER_ID = 2;
    private static final int EDID_SIZE_PRODUCT_ID = 2;
    private static final int EDID_OFFSET_MANUFACTURER_ID = 8;
    private static final int EDID_OFFSET_PRODUCT_ID = 10;

    private static final int EDID_OFFSET_RES_BLOCK1 = 35;
    private static final int EDID_OFFSET_RES_BLOCK2 = 36;
    private static final int EDID_OFFSET_RES_BLOCK3 = 37;
    /**
     * The four 18-byte descriptors sit at 54, 72, 90 and 108; the type and data offsets are
     * relative to each descriptor's start.
     */
    private static final int EDID_OFFSET_DESCRIPTOR_BLOCK = 54;
    private static final int EDID_SIZE_DESCRIPTOR_BLOCK = 18;
    private static final int EDID_OFFSET_DESCRIPTOR_TYPE = 3;
    private static final int EDID_OFFSET_DESCRIPTOR_DATA = 5;
    private static final int EDID_SIZE_DESCRIPTOR_DATA = 9;

    // Descriptor types
    private static final int EDID_DESCRIPTOR_MONITOR_SERIAL_NUM = 0xff;
    private static final int EDID_DESCRIPTOR_TEXT = 0xfe;
    private static final int EDID_DESCRIPTOR_MONITOR_NAME = 0xfc;

    private static final int EDID_DATA_MIN_LEN = 128;

    /**
     * Within an extension block whose first byte is CEA_EDID_TAG, byte 2 says where detailed
     * timings start and data blocks begin at byte 4. A value of 4 in byte 2 therefore means there
     * are no data blocks.
     */
    private static final int CEA_EDID_TAG = 0x2;
    private static final int OFFSET_EXT_START = 128;
    private static final int OFFSET_DATA_BLOCK_COLLECTION = 4;
    private static final int OFFSET_DTD_DATA_STARTS = 2;
    private static final int BLOCK_TYPE_VIDEO_TAG = 2;

    /**
     * Bitmap tables for bytes 35, 36 and 37: set bit i selects entry 7 - i, so bit 7 selects the
     * first entry.
     */
    private static final String[] sResBlock1 = {
        "720x400 @ 70 Hz",
        "720x400 @ 88 Hz",
        "640x480 @ 60 Hz",
        "640x480 @ 67 Hz",
        "640x480 @ 72 Hz",
        "640x480 @ 75 Hz",
        "800x600 @ 56 Hz",
        "800x600 @ 60 Hz"
    };

    private static final String[] sResBlock2 = {
        "800x600 @ 72 Hz",
        "800x600 @ 75 Hz",
        "832x624 @ 75 Hz",
        "1024x768 @ 87 Hz, interlaced (1024x768i)",
        "1024x768 @ 60 Hz",
        "1024x768 @ 72 Hz",
        "1024x768 @ 75 Hz",
        "1280x1024 @ 75 Hz"
    };

    /**
     * With one entry, only bit 7 of byte 37 maps to a name.
     */
    private static final String sResBlock3[] = {
        "1152x870 @ 75 Hz (Apple Macintosh II)"
    };

    // Indexed by short video descriptor code
    private static final String videoRes[] = {
        null, /* 0 is reserved */
        /* 1 */ "640x480p @ 60 Hz",
        /* 2 */ "720x480p @ 60 Hz",
        /* 3 */ "720x480p @ 60 Hz",
        /* 4 */ "1280x720p @ 60 Hz",
        /* 5 */ "1920x1080i @ 60 Hz",
        /* 6 */ "720(1440)x480i @ 60 Hz",
        /* 7 */ "720(1440)x480i @ 60 Hz",
        /* 8 */ "720(1440)x240p @ 60 Hz",
        /* 9 */ "720(1440)x240p @ 60 Hz",
        /* 10 */ "(2880)x480i @ 60 Hz",
        /* 11 */ "(2880)x480i @ 60 Hz",
        /* 12 */ "(2880)x240p @ 60 Hz",
        /* 13 */ "(2880)x240p @ 60 Hz",
        /* 14 */ "1440x480p @ 60 Hz",
        /* 15 */ "1440x480p @ 60 Hz",
        /* 16 */ "1920x1080p @ 60 Hz",
        /* 17 */ "720x576p @ 50 Hz",
        /* 18 */ "720x576p @ 50 Hz",
        /* 19 */ "1280x720p @ 50 Hz",
        /* 20 */ "1920x1080i @ 50 Hz",
        /* 21 */ "720(1440)x576i @ 50 Hz",
        /* 22 */ "720(1440)x576i @ 50 Hz",
        /* 23 */ "720(1440)x288p @ 50 Hz",
        /* 24 */ "720(1440)x288p @ 50 Hz",
        /* 25 */ "(2880)x576i @ 50 Hz",
        /* 26 */ "(2880)x576i @ 50 Hz",
        /* 27 */ "(2880)x288p @ 50 Hz",
        /* 28 */ "(2880)x288p @ 50 Hz",
        /* 29 */ "1440x576p @ 50 Hz",
        /* 30 */ "1440x576p @ 50 Hz",
        /* 31 */ "1920x1080p @ 50 Hz",
        /* 32 */ "1920x1080p @ 24 Hz",
        /* 33 */ "1920x1080p @ 25 Hz",
        /* 34 */ "1920x1080p @ 30 Hz",
        /* 35 */ "(2880)x480p @ 60 Hz",
        /* 36 */ "(2880)x480p @ 60 Hz",
        /* 37 */ "(2880)x576p @ 50 Hz",
        /* 38 */ "(2880)x576p @ 50 Hz",
        /* 39 */ "1920x1080i @ 50 Hz",
        /* 40 */ "1920x1080i @ 100 Hz",
        /* 41 */ "1280x720p @ 100 Hz",
        /* 42 */ "720x576p @ 100 Hz",
        /* 43 */ "720x576p @ 100 Hz",
        /* 44 */ "720(1440)x576i @ 100 Hz",
        /* 45 */ "720(1440)x576i @ 100 Hz",
        /* 46 */ "1920x1080i @ 120 Hz",
        /* 47 */ "1280x720p @ 120 Hz",
        /* 48 */ "720x480p @ 120 Hz",
        /* 49 */ "720x480p @ 120 Hz",
        /* 50 */ "720(1440)x480i @ 120 Hz",
        /* 51 */ "720(1440)x480i @ 120 Hz",
        /* 52 */ "720x576p @ 200 Hz",
        /* 53 */ "720x576p @ 200 Hz",
        /* 54 */ "720(1440)x576i @ 200 Hz",
        /* 55 */ "720(1440)x576i @ 200 Hz",
        /* 56 */ "720x480p @ 240 Hz",
        /* 57 */ "720x480p @ 240 Hz",
        /* 58 */ "720(1440)x480i @ 240 Hz",
        /* 59 */ "720(1440)x480i @ 240 Hz",
        /* 60 */ "1280x720p @ 24 Hz",
        /* 61 */ "1280x720p @ 25Hz",
        /* 62 */ "1280x720p @ 30 Hz",
        /* 63 */ "1920x1080p @ 120 Hz",
        /* 64 */ "1920x1080p @ 100 Hz",
        /* 65 */ "1280x720p @ 24 Hz",
        /* 66 */ "1280x720p @ 25Hz",
        /* 67 */ "1280x720p @ 30 Hz",
        /* 68 */ "1280x720p @ 50 Hz",
        /* 69 */ "1280x720p @ 60 Hz",
        /* 70 */ "1280x720p @ 100 Hz",
        /* 71 */ "1280x720p @ 120 Hz",
        /* 72 */ "1920x1080p @ 24 Hz",
        /* 73 */ "1920x1080p @ 25Hz",
        /* 74 */ "1920x1080p @ 30 Hz",
        /* 75 */ "1920x1080p @ 50 Hz",
        /* 76 */ "1920x1080p @ 60 Hz",
        /* 77 */ "1920x1080p @ 100 Hz",
        /* 78 */ "1920x1080p @ 120 Hz",
        /* 79 */ "1680x720p @ 24 Hz",
        /* 80 */ "1680x720p @ 25Hz",
        /* 81 */ "1680x720p @ 30 Hz",
        /* 82 */ "1680x720p @ 50 Hz",
        /* 83 */ "1680x720p @ 60 Hz",
        /* 84 */ "1680x720p @ 100 Hz",
        /* 85 */ "1680x720p @ 120 Hz",
        /* 86 */ "2560x1080p @ 24 Hz",
        /* 87 */ "2560x1080p @ 25Hz",
        /* 88 */ "2560x1080p @ 30 Hz",
        /* 89 */ "2560x1080p @ 50 Hz",
        /* 90 */ "2560x1080p @ 60 Hz ",
        /* 91 */ "2560x1080p @ 100 Hz",
        /* 92 */ "2560x1080p @ 120 Hz",
        /* 93 */ "3840x2160p @ 24 Hz",
        /* 94 */ "3840x2160p @ 25Hz",
        /* 95 */ "3840x2160p @ 30 Hz",
        /* 96 */ "3840x2160p @ 50 Hz",
        /* 97 */ "3840x2160p @ 60 Hz",
        /* 98 */ "4096x2160p @ 24 Hz",
        /* 99 */ "4096x2160p @ 25Hz",
        /* 100 */ "4096x2160p @ 30 Hz",
        /* 101 */ "4096x2160p @ 50 Hz",
        /* 102 */ "4096x2160p @ 60 Hz",
        /* 103 */ "3840x2160p @ 24 Hz",
        /* 104 */ "3840x2160p @ 25Hz",
        /* 105 */ "3840x2160p @ 30 Hz",
        /* 106 */ "3840x2160p @ 50 Hz",
        /* 107 */ "3840x2160p @ 60 Hz",
    };

    public String parseTvModel(byte[] edidData) {
        return parseTvModel(edidData, false);
    }

    /**
     * Returns "<three letters>: <name>", or null when validEdidData fails; when no descriptor is a
     * monitor name, the name part is the text "null".
     */
    public String parseTvModel(byte[] edidData, boolean skipChecksum) {
        if (!validEdidData(edidData, skipChecksum)) {
            Log.e(TAG, "invalid EDID data!");
            return null;
        }

        int offset;
        String manufacturerId, productId;
        char[] allChars;

        // Read manufacturer id
        offset = EDID_OFFSET_MANUFACTURER_ID;

        allChars = new char [3];
        // Bytes 8 and 9 pack three 5-bit letters with 1 standing for A, so adding 64 gives ASCII.
        // For bytes 0x04 and 0x21: (0x04 & 0x7c) >> 2 = 1; (0x04 & 0x03) << 3 plus (0x21 & 0xe0)
        // >> 5 = 1; 0x21 & 0x1f = 1. That gives "AAA". Masking with positive constants keeps the
        // bytes' sign extension out of the result.
        allChars[0] = (char)((65 - 1) + ((edidData[offset + 0] & 0x7c) >> 2));
        allChars[1] = (char)((65 - 1) + ((edidData[offset + 0] & 0x03) << 3) + ((edidData[offset + 1] & 0xe0) >> 5));
        allChars[2] = (char)((65 - 1) + ((edidData[offset + 1] & 0x1f)));
        manufacturerId = new String(allChars);

        offset += EDID_SIZE_MANUFACTURER_ID;

        // Read product id
        productId = null;
        // 0xfc as a byte is -4, the same value a signed descriptor type byte holds, so the byte
        // comparison below matches.
        byte monitorNameType = new Integer(EDID_DESCRIPTOR_MONITOR_NAME).byteValue();
        byte descriptorType;
        for (int i = 0; i < 4; i++) {
            offset = EDID_OFFSET_DESCRIPTOR_BLOCK + i * EDID_SIZE_DESCRIPTOR_BLOCK;
            descriptorType = edidData[offset + EDID_OFFSET_DESCRIPTOR_TYPE];

            if (monitorNameType == descriptorType) {
                // Takes the first nine data bytes as they are, decoded with the platform charset
                // and not trimmed.
                productId = new String(edidData, offset + EDID_OFFSET_DESCRIPTOR_DATA, EDID_SIZE_DESCRIPTOR_DATA);
                break;
            }
        }

        return new String(manufacturerId + ": " + productId);
    }

    public String parseTvRes(byte[] edidData) {
        return parseTvRes(edidData, false);
    }

    public String parseTvRes(byte[] edidData, boolean skipChecksum) {
        String tvRes = null;

        if (!validEdidData(edidData, skipChecksum)) {
            Log.e(TAG, "invalid EDID data!");
            return null;
        }

        // Byte 126 is the extension count, read signed: values 128 to 255 become negative and skip
        // the CEA search.
        int numOfExtS = edidData[126];

        if (numOfExtS > 0) {
            tvRes = parseCeaTvRes(edidData, numOfExtS);
        }

        // The fallback order is byte 36, then 37, then 35, so a 1024x768 bit in byte 36 wins over
        // a 640x480 bit in byte 35.
        if (tvRes == null) {
            tvRes = checkResBlock(edidData[EDID_OFFSET_RES_BLOCK2], sResBlock2);
            if (tvRes == null) {
                tvRes = checkResBlock(edidData[EDID_OFFSET_RES_BLOCK3], sResBlock3);
                if (tvRes == null) {
                    tvRes = checkResBlock(edidData[EDID_OFFSET_RES_BLOCK1], sResBlock1);
                }
            }
        }

        return tvRes;
    }

    private String parseCeaTvRes(byte[] edidData, int numOfExtS) {
        int offset = OFFSET_EXT_START;
        String tvRes = null;

        // Stops after numOfExtS blocks or once a full 128-byte block no longer fits, so a count
        // larger than the data supplied never reads past the array's end.
        for (int i = 0; i < numOfExtS && offset + EDID_DATA_MIN_LEN <= edidData.length; i++) {
            int edidDataTag = edidData[offset];

            if (edidDataTag == CEA_EDID_TAG) {
                // No data blocks here, so this returns what earlier extensions found, or null if
                // none did.
                if (edidData[offset + OFFSET_DTD_DATA_STARTS] == OFFSET_DATA_BLOCK_COLLECTION) {
                    Log.d(TAG, "no non-DTD data, aborting...");
                    return tvRes;
                }

                // Only the first data block is examined: its top three bits are the tag, and tag 2
                // is a video block whose first short descriptor is the next byte. For example,
                // 0x44 gives (0x44 & 0xe0) >> 5 = 2, and a next byte of 0x90 gives 0x90 & 0x7f =
                // 16, "1920x1080p @ 60 Hz". A later CEA extension overwrites an earlier result.
                int blockTag = (edidData[offset + OFFSET_DATA_BLOCK_COLLECTION] & 0xe0) >> 5;
                if (blockTag == BLOCK_TYPE_VIDEO_TAG) {
                    // Video Data Block
                    int videoDataDesc = edidData[offset + OFFSET_DATA_BLOCK_COLLECTION + 1] & 0x7f;

                    if (videoDataDesc > 0 && videoDataDesc < videoRes.length) {
                        tvRes = videoRes[videoDataDesc];
                    } else {
                        Log.e(TAG, "invalid short video descriptor: " + videoDataDesc);
                    }
                }

                // each extension block is 128 bytes;
                // move to the next one
                offset += EDID_DATA_MIN_LEN;

            } else {
                offset += EDID_DATA_MIN_LEN;
            }
        }

        return tvRes;
    }

    /**
     * Scans from bit 0 upward and returns at the first set bit that has an entry, so the lowest
     * set bit decides and selects the highest index. With byte 0x03 and sResBlock2, bit 0 is hit
     * first and gives index 7, "1280x1024 @ 75 Hz". A zero byte, or one with only bits lacking an
     * entry, gives null.
     */
    private String checkResBlock(byte data, String[] resBlock) {
        String tvRes = null;

        data &= (byte) 0xff;

        if (data == 0)
            return tvRes;

        for (int i = 0; i <= 7; i++) {
            int mask = 1 << i;
            // Bit i maps to index 7 - i; bits without an entry in the block are skipped
            if ((mask & data) != 0 && 7 - i < resBlock.length) {
                tvRes = resBlock[7 - i];
                return tvRes;
            }
        }

        return tvRes;
    }

    private boolean validEdidData(byte[] edidData, boolean skipChecksum) {
        boolean retCode = false;

        if (edidData == null || edidData.length < EDID_DATA_MIN_LEN) {
            Log.e(TAG, "invalid len: " + (edidData != null ? edidData.length : 0));
            return retCode;
        }

        // The sum covers every byte passed in, extension blocks included. Bytes are added signed,
        // but each differs from its unsigned value by 0 or 256, so divisibility by 256 is
        // unchanged. With skipChecksum the sum stays 0, so any array of 128 or more bytes passes.
        long sum = 0;

        if (!skipChecksum) {
            // Sum
            for (int i = 0; i < edidData.length; i++) {
                sum += (long)edidData[i];
            }
        }

        retCode = (sum % 256 == 0);

        return retCode;
    }
}
