package com.amazon.connectivitydiag.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the EDID of the TV on the HDMI output from the kernel's display connector.
 */
class TvVendorImpl extends TvVendor {
    static final String EDID_PATH = "/sys/class/drm/card0-HDMI-A-1/edid";

    /**
     * The raw EDID (base block and extensions), or null when no TV is connected. The attribute
     * reports no size, so it is read to its end.
     */
    @Override
    protected byte[] getTvEdidData() {
        File file = new File(EDID_PATH);
        if (!file.canRead()) {
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            return data.length > 0 ? data : null;
        } catch (IOException e) {
            return null;
        }
    }
}
