/*
 * Stand-in for the device's Minerva metrics client (com.amazon.minerva.client.api): the fields the
 * client fills in from the device for an event.
 */
package com.amazon.minerva.client.api;

public enum Predefined {
    DEVICE_TYPE,
    PLATFORM,
    SOFTWARE_VERSION,
    OTA_GROUP_NAME,
    COUNTRY_OF_RESIDENCE,
    BUILD_TYPE,
    DEVICE_ID
}
