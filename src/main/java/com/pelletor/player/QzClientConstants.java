/*
 * Collects the fixed values the player client shares in one holder that cannot be instantiated:
 * branding and launch strings, device, platform and error codes, media, DRM, touch, keyboard,
 * sensor and message box values, directory names and a large table of virtual key codes. Most
 * groups are plain numeric codes. The flag groups are single bits that are combined with OR and
 * read back with AND, often through a matching mask constant. The e_QzMsg field numbers index the
 * fields of keyboard, touch, peer connection and user document messages, and their Op groups name
 * the operation each message carries. Nothing here holds state or depends on call order, and every
 * member is a compile-time constant, so classes that read one keep the value they were compiled
 * with until they are rebuilt.
 */
package com.pelletor.player;

/**
 * Declared final and given a private constructor at the end of the body, so it can be neither
 * subclassed nor instantiated. Callers reach each value as QzClientConstants.NAME or through a
 * static import.
 */
public final class QzClientConstants {

    /**
     * Customization settings.
     */
    public static final String QZ_CUSTOMER = "examplecorp";
    /**
     * User-facing name text. Because it is a compile-time constant, every class that reads it gets
     * its own copy of the text at compile time, so a changed name appears only in classes rebuilt
     * after the change.
     */
    public static final String QZ_CLIENT_DISPLAY_NAME = "NZ Player";
    /**
     * Holds only a host name, with no scheme, path or query. Anything that turns it into a full
     * address has to add those parts itself.
     */
    public static final String QZ_CLIENT_DEFAULT_LAUNCH_URL = "launch.player.example";
    /**
     * Fixed text written into the source rather than read from the system at run time. It is an
     * ordinary string and nothing in this class parses it as a date.
     */
    public static final String QZ_BUILD_DATE = "Mon Mar 11 15:41:50 UTC 2024";

    /**
     * Product constants
     */
    public static final String QZ_CLIENT_URL_SCHEME_LAUNCH = "?app=";
    /**
     * Ends with the same '?app=' query opening as the scheme launch prefix just above, so an
     * application name can be appended directly. With an app named demo the result is
     * mgremb?app=demo. It differs from the other prefix only by the leading mgremb segment before
     * the query.
     */
    public static final String QZ_CLIENT_URL_LIBRARY_LAUNCH = "mgremb?app=";

    /**
     * OID constants
     */
    public static final int OID_STRINGLEN = 35;
    /**
     * OID_SHORTSTRINGLEN is derived from this size, so editing it moves that length as well.
     * OID_STRINGLEN just above, 35, is a separate literal and does not follow it.
     */
    public static final int OID_SIZE = 16;
    /**
     * Computed as OID_SIZE minus 3, which gives 13 for the current size of 16.
     */
    public static final int OID_SHORTSTRINGLEN = OID_SIZE - 3;
    /**
     * A negative sentinel that cannot equal any non-negative id. The touch id sentinel below uses
     * the same -1, so the two sentinels compare equal even though they mark different kinds of id.
     */
    public static final int INVALID_FINGER_ID    = -1;
    public static final int INVALID_TOUCH_ID     = -1;

    /**
     * Device flags
     */
    public static final String QZDEVICE_TYPE_TV			= "tv";
    /**
     * These lowercase strings name device kinds that the int groups QZ_DEVICE_TYPE_ and
     * eDeviceType further down also number, but the three sets do not line up. Tablet is 2 in one
     * int group and 4 in the other, and goggles has an eDeviceType value but no QZ_DEVICE_TYPE_
     * value. Converting between them needs an explicit mapping by kind, not by position or number.
     */
    public static final String QZDEVICE_TYPE_PHONE		= "phone";
    public static final String QZDEVICE_TYPE_TABLET		= "tablet";
    public static final String QZDEVICE_TYPE_SIGN		= "sign";
    public static final String QZDEVICE_TYPE_GOGGLES	= "goggles";
    public static final String QZDEVICE_TYPE_DESKTOP	= "desktop";
    public static final String QZDEVICE_TYPE_EMULATOR	= "emulator";

    /**
     * Special Android device identifiers
     */
    public static final String QZ_ANDROID_UNKNOWN_MAC          = "020000000000";

    /**
     * OS Platforms
     */
    public static final String QZ_OS_PLATFORM_ANDROID       = "Android";
    /**
     * A separate string from Android, so an equality test against the Android value does not match
     * it, while a test on the prefix Android would match both.
     */
    public static final String QZ_OS_PLATFORM_ANDROID_NDK   = "AndroidNdk";
    public static final String QZ_OS_PLATFORM_APPLE         = "Apple";
    public static final String QZ_OS_PLATFORM_LINUX         = "Linux";
    /**
     * Unlike the word-style entries above, this platform uses the uppercase token WIN32.
     * String.equals is case-sensitive, so comparisons must use the exact text.
     */
    public static final String QZ_OS_PLATFORM_WINDOWS       = "WIN32";

    /**
     * Add icon constants
     */
    public static final String QZ_ADD_ICON_URL_PASSTHRU     = "URL_AS_IS";

    /**
     * Zero means success and each failure is its own negative number from -1 to -9. A caller can
     * treat any result below zero as a failure and switch on the exact value to find the cause.
     */
    public static final int QZ_ADD_ICON_ERROR_NONE                    = 0,
                            QZ_ADD_ICON_ERROR_NOTSUPPORTED            = -1,
                            QZ_ADD_ICON_ERROR_NOSHORTCUTMANGER        = -2,
                            QZ_ADD_ICON_ERROR_NOSHORTCUT              = -3,
                            QZ_ADD_ICON_ERROR_UNKNOWNSIMPLEAPPNAME    = -4,
                            QZ_ADD_ICON_ERROR_IMAGERESOURCENOTFOUND   = -5,
                            QZ_ADD_ICON_ERROR_EMPTYLABEL              = -6,
                            QZ_ADD_ICON_ERROR_EMPTYURI                = -7,
                            QZ_ADD_ICON_ERROR_NOCONTEXT               = -8,
                            QZ_ADD_ICON_ERROR_SUSPENDED               = -9
                            ;

    /**
     * Device types
     */
    public static final int QZ_DEVICE_TYPE_DESKTOP  = 0,
                            QZ_DEVICE_TYPE_PHONE    = 1,
                            QZ_DEVICE_TYPE_TABLET   = 2,
                            QZ_DEVICE_TYPE_SIGN     = 3,
                            QZ_DEVICE_TYPE_TV       = 4,
                            QZ_DEVICE_TYPE_EMULATOR = 5
                            ;

    /**
     * A second device-type numbering with a different order from QZ_DEVICE_TYPE_ above. Desktop is
     * 0 in both, but phone is 1 there and 2 here, emulator is 5 there and 1 here, and TV is 4
     * there and 6 here. A value from one group must not be passed where the other is expected;
     * translate by kind.
     */
    public static final int eDeviceTypeDesktop      = 0,
                            eDeviceTypeEmulator     = 1,
                            eDeviceTypePhone        = 2,
                            eDeviceTypeSign         = 3,
                            eDeviceTypeTablet       = 4,
                            eDeviceTypeGoggles      = 5,
                            eDeviceTypeTv           = 6
                            ;

    /**
     * Display client error values
     */
    public static final int QZ_ERROR_NONE                       = 0,
                            QZ_ERROR_INSTANCE_SHUTDOWN          = 1,
                            QZ_ERROR_QUIESCE                    = 2,
                            QZ_ERROR_CREATE_INSTANCE_FAILED     = 3,
                            QZ_ERROR_DUPLICATE_OID              = 4,
                            QZ_ERROR_INVALID_PRIVATEID          = 5,
                            QZ_ERROR_INVALID_DEVICE             = 6,
                            QZ_ERROR_INVALID_PARENT             = 7,
                            QZ_ERROR_INVALID_TRANSPORT          = 8,
                            QZ_ERROR_CURSOR_EXISTS              = 9,
                            QZ_ERROR_UNSUPPORTED_DECODER        = 10,
                            QZ_ERROR_CREATE_SURF_FAILED         = 11,
                            QZ_ERROR_REDIRECT                   = 13,
                            QZ_ERROR_CREATE_DEVICE_FAILED       = 14,
                            QZ_ERROR_INVALID_URL                = 15,
                            QZ_ERROR_MGMT_CONNECT_TIMEOUT       = 16,
                            QZ_ERROR_PARENT_CONNECT_REJECT      = 17,
                            QZ_ERROR_DEVICE_CONNECT_REJECT      = 18,
                            QZ_ERROR_INVALID_OIDAPP             = 19,
                            QZ_ERROR_TRANSPORT_CONNECT_TIMEOUT  = 20,
                            QZ_ERROR_NETWORK_CONNECT_REFUSED    = 21,
                            QZ_ERROR_TRANSPORT_CONNECT_FAILED   = 22,
                            QZ_ERROR_TRANSPORT_UNKNOWN_SERVER   = 23,
                            QZ_ERROR_INVALID_USER_PASSWORD      = 24,
                            QZ_ERROR_INVALID_DEVICE_VERSION     = 25,
                            QZ_ERROR_PING_TIMEOUT               = 26,
                            QZ_ERROR_TRANSPORT_RESEND_TIMEOUT   = 27,
                            QZ_ERROR_CONNECT_APP_CONFIG         = 28,
                            QZ_ERROR_CONNECT_APP_UNAVAILABLE    = 29,
                            QZ_ERROR_REPLACE_DEVICE_URL         = 30,
                            QZ_ERROR_TRANSPORT_FAILURE          = 31,
                            QZ_ERROR_TRANSPORT_INACTIVE         = 32,
                            QZ_ERROR_DEVICE_REMOVED_BY_PARENT   = 33,
                            QZ_ERROR_DEVICE_DISCONNECTED        = 34,
                            QZ_ERROR_OFFLINE                    = 35,
                            QZ_ERROR_INVALID_DRM_SCHEME         = 36,
                            QZ_ERROR_INVALID_DRM_SESSION        = 37,
                            QZ_ERROR_COMPONENT_FAILURE          = 38,
                            QZ_ERROR_COMPONENT_UNAVAILABLE      = 39,
                            QZ_ERROR_SUBSCRIBE_NOT_SUPPORTED    = 40,
                            QZ_ERROR_SUBSCRIBE_REJECTED         = 41,
                            QZ_ERROR_INVALID_APP_STATE          = 42,
                            QZ_ERROR_APP_LAUNCH_FAILED          = 43,
                            QZ_ERROR_CLIPBOARD_COPY_FAILED      = 44,
                            QZ_ERROR_CLIPBOARD_PASTE_FAILED     = 45,
                            QZ_ERROR_DEVICE_CONNECT_TO_APP_FAILED = 46,
                            QZ_ERROR_APP_LAUNCH_NOT_SUPPORTED   = 47,
                            QZ_ERROR_APP_LAUNCHED_ALREADY       = 48,
                            QZ_ERROR_INVALID_OID_APP            = 49,
                            QZ_ERROR_RECONNECT_DEVICE_WITH_COOKIE = 50,
                            QZ_ERROR_RECONNECT_DEVICE           = 51,
                            QZ_ERROR_TRANSPORT_BWTEST_FAILED    = 52,
                            QZ_ERROR_NETWORK_PEER_INVALID       = 53,
                            QZ_ERROR_CREATE_SOCKET_FAILED       = 54,
                            QZ_ERROR_NETWORK_CONNECT_FAILED     = 55,
                            QZ_ERROR_NETWORK_CONNECT_TIMEOUT    = 56,
                            QZ_ERROR_SOCKET_ERROR               = 57,
                            QZ_ERROR_DEVICE_CONNECT_TIMEOUT     = 58,
                            QZ_ERROR_REDIRECT_PROTOCOL          = 59,
                            QZ_ERROR_IMAGE_NOT_FOUND            = 60,
                            QZ_ERROR_IMAGE_DRAW_FAILED          = 61
                            ;

    /**
     * Error range constants
     */
    public static final int QZ_ERROR_CLIENT_BASE = 1000;
    /**
     * The display client error codes above run from 0 (none) to 61, with 12 left unnamed, so all
     * of them sit below QZ_ERROR_CLIENT_BASE at 1000. That base and this one, 2000, mark ranges
     * 1000 wide. QZ_ERROR_INVALID_OIDAPP (19) and QZ_ERROR_INVALID_OID_APP (49) have nearly the
     * same name but different values, so a check has to name the exact constant it means. The
     * negative QZ_API_ERROR_ codes further down form a separate number space.
     */
    public static final int QZ_ERROR_APP_BASE = 2000;

    /**
     * Table retry constants
     */
    public static final int QZ_ERROR_TABLE_RETRY_DEFAULT = 0;
    /**
     * Equal to Integer.MAX_VALUE, 2147483647, the largest positive int. A counter compared against
     * it is effectively unbounded, and adding 1 to this value in int arithmetic wraps to
     * -2147483648.
     */
    public static final int QZ_ERROR_TABLE_RETRY_INFINITE = 0x7fffffff;
    /**
     * Has the same value, 0, as QZ_ERROR_TABLE_RETRY_DEFAULT just above. A stored 0 therefore
     * cannot show which of the two names was written.
     */
    public static final int QZ_ERROR_TABLE_RETRY_NONE = 0;

    /**
     * Fanout request operations
     */
    public static final int FANOUT_REQUEST_OP_SHUTDOWN_CONTAINER    = 1;
    /**
     * Fanout operation codes start at 1 and leave 0 unnamed, so a request field still at zero
     * matches none of the three operations.
     */
    public static final int FANOUT_REQUEST_OP_RUNTIME_LOG_UPLOAD    = 2;
    public static final int FANOUT_REQUEST_OP_RUNTIME_CRASH_UPLOAD  = 3;

    /**
     * Client bitmap definitions for draw frame buffer operation
     */
    public static final int QZ_FLAGS_FLIP_FRAMEBUFFER  = 0x00000001;

    /**
     * Client Color definitions
     */
    public static final int QZ_COLOR_BLACK             = -16777216;	// 0xFF000000
    /**
     * Colors are 32-bit ARGB ints with alpha in the top byte. Every color here is fully opaque
     * (alpha 0xFF), so the sign bit is set and Java prints the value as negative. Example for
     * blue: 0xFF000000 is -16777216, and adding the blue byte 0xFF (255) gives -16776961.
     */
    public static final int QZ_COLOR_BLUE              = -16776961; // 0xFF0000FF
    public static final int QZ_COLOR_GREEN             = -16711936; // 0xFF00FF00
    public static final int QZ_COLOR_GREY              = -8421505;  // 0xFF7F7F7F
    /**
     * Red and blue channels are full and green is zero.
     */
    public static final int QZ_COLOR_PRPLE             = -65281;    // 0xFFFF00FF
    public static final int QZ_COLOR_RED               = -65536;    // 0xFFFF0000
    /**
     * All 32 bits are set, which is -1 in two's complement. It therefore has the same value as the
     * -1 sentinels used elsewhere in this class.
     */
    public static final int QZ_COLOR_WHITE             = -1;        // 0xFFFFFFFF
    public static final int QZ_COLOR_YELLOW            = -256;      // 0xFFFFFF00
    /**
     * Worked value: 0xFFFFFFFF is -1, and 0xFFFF7F3F lies 0x80C0 (32960) below it, so the int is
     * -1 - 32960 = -32961. The channels are red 0xFF, green 0x7F and blue 0x3F.
     */
    public static final int QZ_COLOR_ORANGE            = -32961;    // 0xFFFF7F3F

    /**
     * Client DRM constants
     */
    public static final int QZ_DRM_SCHEME_INVALID           = 0;
    /**
     * Scheme numbers are contiguous from INVALID (0) through MARLIN (7), with no gaps.
     */
    public static final int QZ_DRM_SCHEME_NZ                = 1;
    public static final int QZ_DRM_SCHEME_CLEARKEY          = 2;
    public static final int QZ_DRM_SCHEME_WIDEVINE          = 3;
    public static final int QZ_DRM_SCHEME_ADOBE_ACCESS      = 4;
    public static final int QZ_DRM_SCHEME_PLAY_READY        = 5;
    public static final int QZ_DRM_SCHEME_OMA               = 6;
    public static final int QZ_DRM_SCHEME_MARLIN            = 7;
    /**
     * An alias for the highest scheme, MARLIN (7). A range check of 1 to QZ_DRM_SCHEME_LAST
     * accepts each named scheme and excludes INVALID (0). A scheme numbered after MARLIN stays
     * outside that range unless this alias is moved to it.
     */
    public static final int QZ_DRM_SCHEME_LAST              = QZ_DRM_SCHEME_MARLIN;

    /**
     * Client Audio constants
     */
    public static final int	QZ_AUDIO_CODEC_AAC      = 0,
                            QZ_AUDIO_CODEC_PCM      = 1,
                            QZ_AUDIO_CODEC_STREAM   = 2,
                            QZ_AUDIO_CODEC_VORBIS   = 3,
                            QZ_AUDIO_CODEC_NOP      = 4,
                            QZ_AUDIO_CODEC_PCMU     = 5,
                            QZ_AUDIO_CODEC_PCMA     = 6,
                            QZ_AUDIO_CODEC_MP3      = 7,
                            QZ_AUDIO_CODEC_OPUS     = 8
                            ;

    /**
     * Zero marks an unsupported layout, so a field left at zero reads as unsupported. The named
     * layouts run without gaps from 1 (mono) to 27 (stereo downmix), so 27 is the upper bound of a
     * range check.
     */
    public static final int QZ_AUDIO_CH_LAYOUT_UNSUPPORTED          = 0,
                            QZ_AUDIO_CH_LAYOUT_MONO                 = 1,
                            QZ_AUDIO_CH_LAYOUT_STEREO               = 2,
                            QZ_AUDIO_CH_LAYOUT_2POINT1              = 3,
                            QZ_AUDIO_CH_LAYOUT_2_1                  = 4,
                            QZ_AUDIO_CH_LAYOUT_SURROUND             = 5,
                            QZ_AUDIO_CH_LAYOUT_3POINT1              = 6,
                            QZ_AUDIO_CH_LAYOUT_4POINT0              = 7,
                            QZ_AUDIO_CH_LAYOUT_4POINT1              = 8,
                            QZ_AUDIO_CH_LAYOUT_2_2                  = 9,
                            QZ_AUDIO_CH_LAYOUT_QUAD                 = 10,
                            QZ_AUDIO_CH_LAYOUT_5POINT0              = 11,
                            QZ_AUDIO_CH_LAYOUT_5POINT1              = 12,
                            QZ_AUDIO_CH_LAYOUT_5POINT0_BACK         = 13,
                            QZ_AUDIO_CH_LAYOUT_5POINT1_BACK         = 14,
                            QZ_AUDIO_CH_LAYOUT_6POINT0              = 15,
                            QZ_AUDIO_CH_LAYOUT_6POINT0_FRONT        = 16,
                            QZ_AUDIO_CH_LAYOUT_HEXAGONAL            = 17,
                            QZ_AUDIO_CH_LAYOUT_6POINT1              = 18,
                            QZ_AUDIO_CH_LAYOUT_6POINT1_BACK         = 19,
                            QZ_AUDIO_CH_LAYOUT_6POINT1_FRONT        = 20,
                            QZ_AUDIO_CH_LAYOUT_7POINT0              = 21,
                            QZ_AUDIO_CH_LAYOUT_7POINT0_FRONT        = 22,
                            QZ_AUDIO_CH_LAYOUT_7POINT1              = 23,
                            QZ_AUDIO_CH_LAYOUT_7POINT1_WIDE         = 24,
                            QZ_AUDIO_CH_LAYOUT_7POINT1_WIDE_BACK    = 25,
                            QZ_AUDIO_CH_LAYOUT_OCTAGONAL            = 26,
                            QZ_AUDIO_CH_LAYOUT_STEREO_DOWNMIX       = 27
                            ;

    /**
     * The scale tops out at 128 rather than 100, so half of full volume on it is 64.
     */
    public static final int QZ_AUDIO_MAX_VOLUME                 = 128;		// Maximum volume

    /**
     * The audio flags are bits that combine with OR and are tested with AND. NONE is the empty set
     * and can only be detected by equality, because x & 0 is 0 for any x.
     */
    public static final int QZ_AUDIO_FLAGS_NONE                 = 0x00000000;
    public static final int QZ_AUDIO_FLAGS_AV_BUFF              = 0x00000001;
    public static final int QZ_AUDIO_FLAGS_MEDIA                = 0x00000002;
    public static final int QZ_AUDIO_FLAGS_CREATE_PAUSED        = 0x00000004;
    public static final int QZ_AUDIO_FLAGS_USE_HW_DECODER       = 0x00000008;
    /**
     * Shares bit 0x1 with AV_BUFF. Within one flags word, a test for either name is true whenever
     * the other was set, and the two cannot be told apart.
     */
    public static final int QZ_AUDIO_FLAGS_PASS_THRU            = 0x00000001;		// same as AV_BUFF
    /**
     * Bits 0x10 through 0x80 are left unnamed between the creation flags above and this one.
     */
    public static final int QZ_AUDIO_FLAGS_END_OF_SOUND        	= 0x00000100;

    /**
     * The FRAME_ flags take the next bits after END_OF_SOUND (0x100, then 0x200 and 0x400). All of
     * them can be set in one word together with the lower flags without overlapping.
     */
    public static final int QZ_AUDIO_FLAGS_FRAME_AVBUFF         = 0x00000200;
    public static final int QZ_AUDIO_FLAGS_FRAME_ENCRYPTED     	= 0x00000400;

    /**
     * -1 lies outside both format numberings that follow, so it can never be mistaken for a real
     * format.
     */
    public static final int QZ_AUDIO_FORMAT_INVALID             = -1;
    public static final int QZ_AUDIO_FORMAT_44KHZ_16BIT_STEREO  = 0;
    /**
     * This 1 is a format code chosen by value. It is not built with OR, and it is a different
     * thing from QZ_AUDIO_FLAGS_PASS_THRU, which is also 1 but belongs in the flags word.
     */
    public static final int QZ_AUDIO_FORMAT_44KHZ_16BIT_STEREO_PASSTHRU = 1;
    /**
     * The sample-layout list restarts at 0 and so reuses the 44KHZ values: S16LSB is 0 like
     * 44KHZ_16BIT_STEREO, and U16LSB is 1 like the pass-through variant. A bare 0 or 1 only has a
     * meaning through the field it is stored in.
     */
    public static final int QZ_AUDIO_FORMAT_S16LSB              = 0;
    public static final int QZ_AUDIO_FORMAT_U16LSB              = 1;
    public static final int QZ_AUDIO_FORMAT_S16MSB              = 2;
    public static final int QZ_AUDIO_FORMAT_U16MSB              = 3;
    public static final int QZ_AUDIO_FORMAT_S8                  = 4;
    public static final int QZ_AUDIO_FORMAT_U8                  = 5;
    public static final int QZ_AUDIO_FORMAT_FLT                 = 6;  // IEEE Float 32 bits
    /**
     * Planar formats such as this one, DBLP and S16P keep each channel's samples in their own
     * block instead of interleaving them. Each planar format is its own code, not the packed code
     * plus a flag: FLT is 6 and FLTP is 7, but S16P is 11.
     */
    public static final int QZ_AUDIO_FORMAT_FLTP                = 7;  // Float planar
    public static final int QZ_AUDIO_FORMAT_DBL                 = 8;  // Double
    public static final int QZ_AUDIO_FORMAT_DBLP                = 9;  // Double planar
    public static final int QZ_AUDIO_FORMAT_S32                 = 10; // Signed 32 bits
    public static final int QZ_AUDIO_FORMAT_S16P                = 11; // Signed 16 bits planar

    /**
     * Client Camera constants
     */
    public static final int QZ_CAMERA_EVENT_OPEN               = 1,
                            QZ_CAMERA_EVENT_ERROR              = 2,
                            QZ_CAMERA_EVENT_CLOSE              = 3,
                            QZ_CAMERA_EVENT_DATA               = 4,
                            QZ_CAMERA_EVENT_BUFFER_REQ         = 5
                            ;

    /**
     * Client Microphone constants
     */
    public static final int QZ_MICROPHONE_EVENT_OPEN           = 1,
                            QZ_MICROPHONE_EVENT_ERROR          = 2,
                            QZ_MICROPHONE_EVENT_CLOSE          = 3,
                            QZ_MICROPHONE_EVENT_DATA           = 4,
                            QZ_MICROPHONE_EVENT_MUTE           = 5,
                            QZ_MICROPHONE_EVENT_UNMUTE         = 6
                            ;

    /**
     * Client Compression constants
     */
    public static final int QZ_PIXEL_FORMAT_H264       = 0x00000000,
                            QZ_PIXEL_FORMAT_I420       = 0x00000001,
                            QZ_PIXEL_FORMAT_YUYV       = 0x00000002,
                            QZ_PIXEL_FORMAT_YUY2       = 0x00000003,
                            QZ_PIXEL_FORMAT_Y444       = 0x00000004,
                            QZ_PIXEL_FORMAT_RGB3       = 0x00000005,
                            QZ_PIXEL_FORMAT_NV12       = 0x00000006,
                            QZ_PIXEL_FORMAT_NV21       = 0x00000007,
                            QZ_PIXEL_FORMAT_YV12       = 0x00000008,
                            QZ_PIXEL_FORMAT_INVALID    = 0x000000FF
                            ;

    /**
     * Client Cursor constants
     */
    public static final int QZ_CURSOR_NONE             = 0x00000000,
                            QZ_CURSOR_ARROW            = 0x00000001,
                            QZ_CURSOR_HAND             = 0x00000002,
                            QZ_CURSOR_FINGER           = 0x00000003,
                            QZ_CURSOR_BAR              = 0x00000004,
                            QZ_CURSOR_CIRCLE           = 0x00000005,
                            QZ_CURSOR_MOVE             = 0x00000006,
                            QZ_CURSOR_RESIZE_NS        = 0x00000007,
                            QZ_CURSOR_RESIZE_EW        = 0x00000008,
                            QZ_CURSOR_RESIZE_NWSE      = 0x00000009,
                            QZ_CURSOR_RESIZE_NESW      = 0x0000000A
                            ;

    /**
     * Wait cursor constants
     */
    public static final int QZ_CLIENT_WAITCURSOR_INVALID       = -1,
                            QZ_CLIENT_WAITCURSOR_DEFAULT       = 0,
                            QZ_CLIENT_WAITCURSOR_MORE_TO_COME  = 1
                            ;

    /**
     * Explicit styles run from NONE (0) to the last style (11), and MAX repeats 11, so a concrete
     * style satisfies 0 <= s <= QZ_WAIT_CURSOR_MAX. INVALID (-1) falls below that range and
     * DEFAULT (0x7FFF, 32767) lies far above it, so neither can be read as a style. This group is
     * separate from the QZ_CLIENT_WAITCURSOR_ values above, where 0 and 1 mean default and
     * more-to-come rather than styles.
     */
    public static final int QZ_WAIT_CURSOR_INVALID                  = -1,
                            QZ_WAIT_CURSOR_NONE                     = 0,
                            QZ_WAIT_CURSOR_SQUARES                  = 1,
                            QZ_WAIT_CURSOR_SPIN                     = 2,
                            QZ_WAIT_CURSOR_SPIN_MOUSE_LOCK          = 3,
                            QZ_WAIT_CURSOR_BLACK_DOTS               = 4,
                            QZ_WAIT_CURSOR_WHITE_DOTS               = 5,
                            QZ_WAIT_CURSOR_BLACK_BALLS              = 6,
                            QZ_WAIT_CURSOR_WHITE_BALLS              = 7,
                            QZ_WAIT_CURSOR_LARGE_BLACK_BALLS        = 8,
                            QZ_WAIT_CURSOR_LARGE_WHITE_BALLS        = 9,
                            QZ_WAIT_CURSOR_BLACK_WHITE_CIRCLE       = 10,
                            QZ_WAIT_CURSOR_LARGE_BLACK_WHITE_CIRCLE = 11,
                            QZ_WAIT_CURSOR_MAX                      = 11,
                            QZ_WAIT_CURSOR_DEFAULT                  = 0x7FFF
                            ;

    /**
     * Auto reconnect wait cursor text options.
     */
    public static final String AUTOWAIT_TEXT = "Auto recon wait cursor text";
    public static final String AUTOWAIT_NONE = "";

    /**
     * Client display constants
     */
    public static final int QZ_Z_ORDER_HIDDEN                      = -1;
    /**
     * The values rise in the same order as the names read, from under-app (5) through app (100) to
     * above-app (101). Hidden (-1) is below all of them.
     */
    public static final int QZ_Z_ORDER_UNDER_APP                   = 5;
    public static final int QZ_Z_ORDER_APP                         = 100;
    public static final int QZ_Z_ORDER_ABOVE_APP                   = 101;

    /**
     * Client clipboard formats
     */
    public static final int QZ_CLIPBOARD_FORMAT_UNKNOWN     = 0,
                            QZ_CLIPBOARD_FORMAT_TEXT        = 1,
                            QZ_CLIPBOARD_FORMAT_IMAGE       = 2,
                            QZ_CLIPBOARD_FORMAT_WAVE        = 4,
                            QZ_CLIPBOARD_FORMAT_ALL         = 7
                            ;

    /**
     * Client keyboard/IME operations
     */
    public static final int
            e_QzMsgKeyboard_Op_Down = 0,
            e_QzMsgKeyboard_Op_Up = 1,
            e_QzMsgKeyboard_Op_Unused_3 = 2,
            e_QzMsgKeyboard_Op_SetHook = 3,
            e_QzMsgKeyboard_Op_ClearHook = 4,
            e_QzMsgKeyboard_Op_Show = 5,
            e_QzMsgKeyboard_Op_Hide = 6,
            e_QzMsgKeyboard_Op_Toggle = 7,
            e_QzMsgKeyboard_Op_Info = 8
            ;

    /**
     * This is the field numbers for the client keyboard message
     */
    public static final int e_QzMsgKeyboard_Flags = 0,
                            e_QzMsgKeyboard_oidApp = 1,
                            e_QzMsgKeyboard_oidDevice = 2,
                            e_QzMsgKeyboard_KeyboardId = 3,
                            e_QzMsgKeyboard_Key = 4,
                            e_QzMsgKeyboard_Name = 5,
                            e_QzMsgKeyboard_DisplayId = 6,
                            e_QzMsgKeyboard_Available = 7,
                            e_QzMsgKeyboard_InputType = 8,
                            e_QzMsgKeyboard_x = 9,
                            e_QzMsgKeyboard_y = 10,
                            e_QzMsgKeyboard_Width = 11,
                            e_QzMsgKeyboard_Height = 12,
                            e_QzMsgKeyboard_ImeOptions = 13,
                            e_QzMsgKeyboard_Config = 14
                            ;

    /**
     * Keyboard flags
     */
    public static final int c_QzMsgKeyboard_InputType_NULL = 0x00000000;

    /**
     * A keyboard input type word packs three fields. The class is in the low nibble (mask
     * 0x0000000f), the variation in bits 4 to 11 (mask 0x00000ff0) and the flags in bits 12 to 23
     * (mask 0x00fff000). Example: a text URI field is 0x1 | 0x10 = 0x11, and masking gives class
     * 0x11 & 0xf = 1, which is text.
     */
    public static final int c_QzMsgKeyboard_InputType_Class_Text = 0x00000001;
    public static final int c_QzMsgKeyboard_InputType_Class_Number = 0x00000002;
    public static final int c_QzMsgKeyboard_InputType_Class_Phone = 0x00000003;
    public static final int c_QzMsgKeyboard_InputType_Class_DateTime = 0x00000004;
    /**
     * Classes are whole values to compare after masking, not bits. Phone (3) equals Text | Number
     * (1 | 2), so type & Class_Text is nonzero for a phone field too; compare (type & Mask_Class)
     * == Class_Text instead.
     */
    public static final int c_QzMsgKeyboard_InputType_Mask_Class = 0x0000000f;

    /**
     * A variation has meaning only together with its class. The value 0x10 is Date under the
     * date-time class, Password under number and URI under text, so decode the class first and
     * then the variation.
     */
    public static final int c_QzMsgKeyboard_InputType_DateTime_Variation_Normal = 0x00000000;
    public static final int c_QzMsgKeyboard_InputType_DateTime_Variation_Date = 0x00000010;
    public static final int c_QzMsgKeyboard_InputType_DateTime_Variation_Time = 0x00000020;

    public static final int c_QzMsgKeyboard_InputType_Number_Variation_Normal = 0x00000000;
    public static final int c_QzMsgKeyboard_InputType_Number_Variation_Password = 0x00000010;

    /**
     * Text variations step by 0x10 from 0x00 to 0xe0, so they are whole values inside the
     * variation field, not separate bits. OR-ing two of them gives a different variation: Password
     * (0x80) with URI (0x10) reads as Visible_Password (0x90).
     */
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Normal = 0x00000000;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_URI = 0x00000010;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Email_Address = 0x00000020;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Email_Subject = 0x00000030;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Short_Message = 0x00000040;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Long_Message = 0x00000050;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Person_Name = 0x00000060;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Postal_Address = 0x00000070;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Password = 0x00000080;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Visible_Password = 0x00000090;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Web_Edit_Text = 0x000000a0;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Filter = 0x000000b0;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Phonetic = 0x000000c0;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Web_Email_Address = 0x000000d0;
    public static final int c_QzMsgKeyboard_InputType_Text_Variation_Web_Password = 0x000000e0;
    /**
     * Covers bits 4 to 11. The variation constants already sit at that position, so compare (type
     * & mask) to them directly without shifting.
     */
    public static final int c_QzMsgKeyboard_InputType_Mask_Variation = 0x00000ff0;

    /**
     * The number and text flags reuse the same bits. 0x1000 means Signed for a number field and
     * Cap_Characters for a text field, and 0x2000 means Decimal or Cap_Words. Which meaning
     * applies depends on the class held in the same word.
     */
    public static final int c_QzMsgKeyboard_InputType_Flag_Number_Signed = 0x00001000;
    public static final int c_QzMsgKeyboard_InputType_Flag_Number_Decimal = 0x00002000;

    /**
     * The text flags are independent bits from 0x1000 up to 0x80000 and can be combined. A
     * multi-line field that capitalizes sentences is 0x00020000 | 0x00004000 = 0x00024000.
     */
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Cap_Characters = 0x00001000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Cap_Words = 0x00002000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Cap_Sentences = 0x00004000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Auto_Correct = 0x00008000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Auto_Complete = 0x00010000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_Multi_line = 0x00020000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_IME_Multi_line = 0x00040000;
    public static final int c_QzMsgKeyboard_InputType_Flag_text_No_Suggestions = 0x00080000;

    /**
     * Covers bits 12 to 23 and leaves the top byte out. The IME flag mask below covers exactly
     * that top byte, so the two masks never overlap.
     */
    public static final int c_QzMsgKeyboard_InputType_Mask_Flags = 0x00fff000;

    /**
     * IME actions are whole values in the low nibble, compared after masking. Unspecified is 0, so
     * an options word with no action bits reads as unspecified.
     */
    public static final int c_QzMsgKeyboard_IME_Action_Unspecified = 0x00000000;
    public static final int c_QzMsgKeyboard_IME_Action_None = 0x00000001;
    public static final int c_QzMsgKeyboard_IME_Action_Go = 0x00000002;
    public static final int c_QzMsgKeyboard_IME_Action_Search = 0x00000003;
    public static final int c_QzMsgKeyboard_IME_Action_Send = 0x00000004;
    public static final int c_QzMsgKeyboard_IME_Action_Next = 0x00000005;
    public static final int c_QzMsgKeyboard_IME_Action_Done = 0x00000006;
    public static final int c_QzMsgKeyboard_IME_Action_Previous = 0x00000007;
    /**
     * Gets the action out of an options word that also carries IME flags. With Next and the
     * navigate-next flag set, 0x08000005 & 0xf = 5, which is Next.
     */
    public static final int c_QzMsgKeyboard_IME_Action_Mask = 0x0000000f;

    /**
     * The IME flags each take one bit of the top byte, so any of them can be combined with an
     * action held in the low nibble.
     */
    public static final int c_QzMsgKeyboard_IME_Flag_No_Personalized_Learning = 0x01000000;
    public static final int c_QzMsgKeyboard_IME_Flag_No_FULLSCREEN = 0x02000000;
    public static final int c_QzMsgKeyboard_IME_Flag_NAVIGATE_PREVIOUS = 0x04000000;
    public static final int c_QzMsgKeyboard_IME_Flag_NAVIGATE_NEXT = 0x08000000;
    public static final int c_QzMsgKeyboard_IME_Flag_No_EXTRACT_UI = 0x10000000;
    public static final int c_QzMsgKeyboard_IME_Flag_No_ACCESSORY_Action = 0x20000000;
    public static final int c_QzMsgKeyboard_IME_Flag_No_Enter_Action = 0x40000000;
    /**
     * This flag is the sign bit, so as an int it is negative (-2147483648). Test it with (options
     * & flag) != 0. Comparisons such as options > 0 or options >= flag give wrong answers once it
     * is set.
     */
    public static final int c_QzMsgKeyboard_IME_Flag_FORCE_ASCII = 0x80000000;
    /**
     * Negative as an int for the same reason. If a masked value is shifted right, use >>> rather
     * than >>, since >> copies the sign bit into the freed high bits.
     */
    public static final int c_QzMsgKeyboard_IME_Flag_Mask = 0xff000000;

    /**
     * None is the empty set and can only be detected by equality. The bits above it are separate
     * modifiers and locks that combine with OR.
     */
    public static final int c_QzMsgKeyboard_Flags_None = 0x00000000;
    public static final int c_QzMsgKeyboard_Flags_Hooked = 0x00000001;
    public static final int c_QzMsgKeyboard_Flags_NumLock = 0x00000002;
    public static final int c_QzMsgKeyboard_Flags_CapsLock = 0x00000004;
    public static final int c_QzMsgKeyboard_Flags_Alt_Right = 0x00000010;
    public static final int c_QzMsgKeyboard_Flags_Alt_Left = 0x00000020;
    /**
     * The combined modifier is the union of its left and right bits, 0x10 | 0x20 = 0x30. (flags &
     * Alt) != 0 is true when either side is down, while (flags & Alt) == Alt needs both.
     */
    public static final int c_QzMsgKeyboard_Flags_Alt = 0x00000030;
    public static final int c_QzMsgKeyboard_Flags_Ctrl_Right = 0x00000040;
    public static final int c_QzMsgKeyboard_Flags_Ctrl_Left = 0x00000080;
    public static final int c_QzMsgKeyboard_Flags_Ctrl = 0x000000c0;
    public static final int c_QzMsgKeyboard_Flags_Shift_Right = 0x00000100;
    public static final int c_QzMsgKeyboard_Flags_Shift_Left = 0x00000200;
    public static final int c_QzMsgKeyboard_Flags_Shift = 0x00000300;
    /**
     * For Alt, Ctrl and Shift the right key has the lower bit, but for Meta the left key has it
     * (0x400). Code that works out the side from a bit position has to handle Meta the other way
     * round.
     */
    public static final int c_QzMsgKeyboard_Flags_Meta_Left = 0x00000400;
    public static final int c_QzMsgKeyboard_Flags_Meta_Right = 0x00000800;
    public static final int c_QzMsgKeyboard_Flags_Meta = 0x00000c00;
    /**
     * This bit and the two after it lie above the modifier range. Every named bit in this group
     * has the same value as the QZ_KEY_FLAGS_ constant of the same meaning further down, for
     * example Translated and QZ_KEY_FLAGS_TRANSLATED are both 0x1000.
     */
    public static final int c_QzMsgKeyboard_Flags_Translated = 0x00001000;
    public static final int c_QzMsgKeyboard_Flags_Relay_Key = 0x00002000;
    public static final int c_QzMsgKeyboard_Flags_AutoRepeat = 0x00004000;

    /**
     * Has the same value as Flags_Hooked (0x1). The value alone cannot show which name was meant;
     * only the context the word is read in can.
     */
    public static final int c_QzMsgKeyboard_Flags_Info_Visible = 0x00000001;

    /**
     * This is the field numbers for the client touch message
     */
    public static final int e_QzMsgTouch_Flags = 0,
		            e_QzMsgTouch_TouchId = 1,
		            e_QzMsgTouch_oidApp = 2,
		            e_QzMsgTouch_oidWindow = 3,
		            e_QzMsgTouch_oidDevice = 4,
		            e_QzMsgTouch_DisplayId = 5,
		            e_QzMsgTouch_FingerId = 6,
		            e_QzMsgTouch_X = 7,
		            e_QzMsgTouch_Y = 8,
		            e_QzMsgTouch_Pressure = 9,
		            e_QzMsgTouch_TapFingers = 10,
		            e_QzMsgTouch_X1 = 11,
		            e_QzMsgTouch_Y1 = 12,
		            e_QzMsgTouch_X2 = 13,
		            e_QzMsgTouch_Y2 = 14,
		            e_QzMsgTouch_MoveRate = 15,
		            e_QzMsgTouch_FingersDown = 16
                            ;
    /**
     * Touch operations are plain codes from 0 to 8. The first five have the same values as
     * QZ_TOUCH_FINGER_MOVE through QZ_TOUCH_TAP_END further down (0 to 4). TapLong, the hook
     * operations and SetMoveRate have no QZ_TOUCH_ counterpart.
     */
    public static final int	e_QzMsgTouch_Op_FingerMove      = 0,
                            e_QzMsgTouch_Op_FingerDown      = 1,
                            e_QzMsgTouch_Op_FingerUp        = 2,
                            e_QzMsgTouch_Op_TapBegin        = 3,
                            e_QzMsgTouch_Op_TapEnd          = 4,
                            e_QzMsgTouch_Op_TapLong         = 5,
                            e_QzMsgTouch_Op_SetHook         = 6,
                            e_QzMsgTouch_Op_ClearHook       = 7,
                            e_QzMsgTouch_Op_SetMoveRate     = 8
                            ;

    /**
     * Field numbers and operations for the peer connection message
     */
    public static final int e_QzMsgPeerConnection_Flags         = 0,
                            e_QzMsgPeerConnection_oidFactory    = 1,
                            e_QzMsgPeerConnection_oidPeer       = 2,
                            e_QzMsgPeerConnection_ConnectParms  = 3,
                            e_QzMsgPeerConnection_Constraints   = 4,
                            e_QzMsgPeerConnection_IceServers    = 5,
                            e_QzMsgPeerConnection_Error         = 6,
                            e_QzMsgPeerConnection_SdpLocal      = 7,
                            e_QzMsgPeerConnection_SdpRemote     = 8,
                            e_QzMsgPeerConnection_oidSound      = 9,
                            e_QzMsgPeerConnection_oidSurf       = 10,
                            e_QzMsgPeerConnection_oidSurfPeer   = 11
                            ;

    /**
     * Most operations come in present and past-tense name pairs on consecutive numbers:
     * FactoryInit 0 and FactoryInitComplete 1, Create 2 and Created 3, Establish 4 and Established
     * 5, Update 6 and Updated 7, Delete 10 and Deleted 11. Start, Stop, the three surface
     * operations and FactoryShutdown have no past-tense partner.
     */
    public static final int e_QzMsgPeerConnection_Op_FactoryInit         = 0,
                            e_QzMsgPeerConnection_Op_FactoryInitComplete = 1,
                            e_QzMsgPeerConnection_Op_Create              = 2,
                            e_QzMsgPeerConnection_Op_Created             = 3,
                            e_QzMsgPeerConnection_Op_Establish           = 4,
                            e_QzMsgPeerConnection_Op_Established         = 5,
                            e_QzMsgPeerConnection_Op_Update              = 6,
                            e_QzMsgPeerConnection_Op_Updated             = 7,
                            e_QzMsgPeerConnection_Op_Start               = 8,
                            e_QzMsgPeerConnection_Op_Stop                = 9,
                            e_QzMsgPeerConnection_Op_Delete              = 10,
                            e_QzMsgPeerConnection_Op_Deleted             = 11,
                            e_QzMsgPeerConnection_Op_CreateSurface       = 12,
                            e_QzMsgPeerConnection_Op_DeleteSurface       = 13,
                            e_QzMsgPeerConnection_Op_SetSurfaces         = 14,
                            e_QzMsgPeerConnection_Op_FactoryShutdown     = 15
                            ;

    /**
     * Single-bit flags combined with OR. Each medium has a receive and a transmit bit, so a
     * connection that sends and receives both audio and video sets 0x08 | 0x10 | 0x20 | 0x40 =
     * 0x78.
     */
    public static final int c_QzMsgPeerConnection_Flags_None               = 0x00000000;
    public static final int c_QzMsgPeerConnection_Flags_Originator         = 0x00000001;
    public static final int c_QzMsgPeerConnection_Flags_UseRtp             = 0x00000002;
    public static final int c_QzMsgPeerConnection_Flags_StopCapture        = 0x00000004;
    public static final int c_QzMsgPeerConnection_Flags_AudioRX            = 0x00000008;
    public static final int c_QzMsgPeerConnection_Flags_VideoRX            = 0x00000010;
    public static final int c_QzMsgPeerConnection_Flags_AudioTX            = 0x00000020;
    public static final int c_QzMsgPeerConnection_Flags_VideoTX            = 0x00000040;
    /**
     * Local and remote hold are separate bits, so both can be set at the same time.
     */
    public static final int c_QzMsgPeerConnection_Flags_LocalHold          = 0x00000080;
    public static final int c_QzMsgPeerConnection_Flags_RemoteHold         = 0x00000100;
    public static final int c_QzMsgPeerConnection_Flags_ZOrderMedia        = 0x00000200;
    public static final int c_QzMsgPeerConnection_Flags_ZOrderMediaOverlay = 0x00000400;
    public static final int c_QzMsgPeerConnection_Flags_SwappedFeeds       = 0x00000800;
    public static final int c_QzMsgPeerConnection_Flags_FlipCamera         = 0x00001000;

    /**
     * Field numbers and operations for the user document message
     */
    public static final int e_QzMsgUserDoc_OidRequest     = 0,
                            e_QzMsgUserDoc_OidApp         = 1,
                            e_QzMsgUserDoc_OidDevice      = 2,
                            e_QzMsgUserDoc_DisplayId      = 3,
                            e_QzMsgUserDoc_Flags          = 4,
                            e_QzMsgUserDoc_Type           = 5,
                            e_QzMsgUserDoc_Name           = 6,
                            e_QzMsgUserDoc_DocumentFile   = 7,
                            e_QzMsgUserDoc_ServerName     = 8,
                            e_QzMsgUserDoc_ClientName     = 9,
                            e_QzMsgUserDoc_TotalSize      = 10,
                            e_QzMsgUserDoc_DataSize       = 11,
                            e_QzMsgUserDoc_Data           = 12,
                            e_QzMsgUserDoc_Error          = 13,
                            e_QzMsgUserDoc_BytesWritten   = 14
                            ;

    /**
     * The dialog requests (0 and 1) are followed by their responses (2 and 3). The copy operations
     * run start, data and failed for each direction, with copies to the client on the even codes
     * 4, 6 and 8 and copies to the server on the odd codes 5, 7 and 9. CopyToStatus (10) names no
     * direction.
     */
    public static final int e_QzMsgUserDoc_Op_OpenDialog            = 0,
                            e_QzMsgUserDoc_Op_SaveDialog            = 1,
                            e_QzMsgUserDoc_Op_OpenDialogResponse    = 2,
                            e_QzMsgUserDoc_Op_SaveDialogResponse    = 3,
                            e_QzMsgUserDoc_Op_CopyToClientStart     = 4,
                            e_QzMsgUserDoc_Op_CopyToServerStart     = 5,
                            e_QzMsgUserDoc_Op_CopyToClientData      = 6,
                            e_QzMsgUserDoc_Op_CopyToServerData      = 7,
                            e_QzMsgUserDoc_Op_CopyToClientFailed    = 8,
                            e_QzMsgUserDoc_Op_CopyToServerFailed    = 9,
                            e_QzMsgUserDoc_Op_CopyToStatus          = 10
                            ;

    /**
     * MiddleOfDoc is 0, meaning neither bit is set, so it can only be detected by equality and not
     * with AND. A chunk that is both the first and the last would carry StartOfDoc | EndOfDoc =
     * 0x3.
     */
    public static final int c_QzMsgUserDoc_Flags_MiddleOfDoc = 0x00000000;
    public static final int c_QzMsgUserDoc_Flags_StartOfDoc  = 0x00000001;
    public static final int c_QzMsgUserDoc_Flags_EndOfDoc    = 0x00000002;

    /**
     * User document constants
     */
    public static final int QZ_USERDOC_TYPE_INVALID         = -1,
                            QZ_USERDOC_TYPE_FILE            = 0,
                            QZ_USERDOC_TYPE_MUSIC           = 1,
                            QZ_USERDOC_TYPE_PICTURE         = 2,
                            QZ_USERDOC_TYPE_VIDEO           = 3,
                            QZ_USERDOC_TYPE_CONTACT         = 4
                            ;

    /**
     * Zero means no error and the failures are positive codes from 1 to 4. A value outside 0 to 4
     * has no name in this group.
     */
    public static final int QZ_USERDOC_DIALOG_ERR_NOERROR           = 0,
                            QZ_USERDOC_DIALOG_ERR_CANCEL            = 1,
                            QZ_USERDOC_DIALOG_ERR_NO_AUTHORIZATION  = 2,
                            QZ_USERDOC_DIALOG_ERR_NOT_IMPLEMETED    = 3,
                            QZ_USERDOC_DIALOG_ERR_INVALID_STATE     = 4
                            ;

    /**
     * Zero means no error and the failures run from 1 to 6. The numbering is separate from the
     * dialog error group above, so a 1 here and a 1 there name different outcomes that share a
     * value.
     */
    public static final int QZ_USERDOC_COPYTO_ERR_NOERROR           = 0,
                            QZ_USERDOC_COPYTO_ERR_CANCEL            = 1,
                            QZ_USERDOC_COPYTO_ERR_UNABLE_TO_CREATE  = 2,
                            QZ_USERDOC_COPYTO_ERR_UNABLE_TO_OPEN    = 3,
                            QZ_USERDOC_COPYTO_ERR_OUT_OF_SPACE      = 4,
                            QZ_USERDOC_COPYTO_ERR_READING           = 5,
                            QZ_USERDOC_COPYTO_ERR_EMPTYFILE         = 6
                            ;

    public static final int USER_DOC_SEND_STATUS_COUNT      = 20;
    public static final int DOCUMENT_CHUNK_SPREAD           = 512;

    /**
     * Application Launch Struct Storage Area
     */
    public static final long QZ_APP_LAUNCH_FLAGS_HAS_BORDER  = 0x200L;
    public static final long QZ_APP_LAUNCH_FLAGS_MAXIMIZED   = 0x200L;
    public static final long QZ_APP_LAUNCH_FLAGS_FULLSCREEN  = 0x200L;

    /**
     * Client NzPlayerApi error value constants
     */
    public static final int QZ_API_ERROR_NOT_INITIALIZED    = -1,
                            QZ_API_ERROR_ALREADY_INITIALIZED = -2,
                            QZ_API_ERROR_NOT_CONNECTED       = -3,
                            QZ_API_ERROR_VIDEO_FAILURE       = -5,
                            QZ_API_ERROR_AUDIO_FAILURE       = -9,
                            QZ_API_ERROR_INVALID_AUDIO_FORMAT= -8,
                            QZ_API_ERROR_NOT_IMPLEMENTED     = -7,
                            QZ_API_ERROR_INVALID_MEDIA_PLAYER= -10,
                            QZ_API_ERROR_WINDOW_FAILURE      = -11,
                            QZ_API_ERROR_INVALID_Z_ORDER      = -12,
                            QZ_API_ERROR_MEDIA_PLAYER_FAILURE = -13,
                            QZ_API_ERROR_INVALID_PARAM        = -14,
                            QZ_API_ERROR_SHUTDOWN_PENDING     = -15,
                            QZ_API_ERROR_INVALID_APP          = -16,
                            QZ_API_ERROR_INVALID_SURF_CODEC   = -17,
                            QZ_API_ERROR_INVALID_SURF         = -18,
                            QZ_API_ERROR_INVALID_DEVICE_COMPONENT   = -19,
                            QZ_API_ERROR_DRM_SCHEME_NOT_SUPPORTED   = -20,
                            QZ_API_ERROR_DRM_SCHEME_INVALID         = -21,
                            QZ_API_ERROR_CLIPBOARD_NOT_SUBSCRIBED   = -22,
                            QZ_API_ERROR_CLIPBOARD_NO_CALLBACK      = -23,
                            QZ_API_ERROR_USER_PATH_NOT_READY        = -24,
                            QZ_API_NOTIFY_RESIZE_REQUIRED           = -25,
                            QZ_API_ERROR_INVALID_MEDIA_STREAM       = -26,
                            QZ_API_ERROR_MEDIA_STREAM_FAILURE       = -27,
                            QZ_API_ERROR_INVALID_DEVICE             = -28,
                            QZ_API_ERROR_MICROPHONE_ERROR           = -29,
                            QZ_API_ERROR_MICROPHONE_NOT_FOUND       = -30,
                            QZ_API_ERROR_MICROPHONE_OPEN            = -31,
                            QZ_API_ERROR_MICROPHONE_CLOSED          = -32,
                            QZ_API_ERROR_CAMERA_ERROR               = -33,
                            QZ_API_ERROR_CAMERA_NOT_FOUND           = -34,
                            QZ_API_ERROR_CAMERA_OPEN                = -35,
                            QZ_API_ERROR_CAMERA_CLOSED              = -36,
                            QZ_API_ERROR_INVALID_INSTANCE           = -37
                            ;

    /**
     * Media player error values
     */
    public static final int QZ_MEDIA_PLAYER_ERROR_NONE                          = 0,
                            QZ_MEDIA_PLAYER_ERROR_UNKNOWN                       = 1,
                            QZ_MEDIA_PLAYER_ERROR_CONTAINER_ERROR               = 2,
                            QZ_MEDIA_PLAYER_ERROR_CONTAINER_UNSUPPORTED         = 3,
                            QZ_MEDIA_PLAYER_ERROR_AUDIO_ERROR                   = 4,
                            QZ_MEDIA_PLAYER_ERROR_AUDIO_UNSUPPORTED_CODEC       = 5,
                            QZ_MEDIA_PLAYER_ERROR_AUDIO_UNSUPPORTED_SAMPLE_RATE = 6,
                            QZ_MEDIA_PLAYER_ERROR_VIDEO_ERROR                   = 7,
                            QZ_MEDIA_PLAYER_ERROR_VIDEO_UNSUPPORTED_CODEC       = 8,
                            QZ_MEDIA_PLAYER_ERROR_AUDIO_UNSUPPORTED_CHANNELS    = 9,
                            QZ_MEDIA_PLAYER_ERROR_RESOURCES                     = 10,
                            QZ_MEDIA_PLAYER_ERROR_VIDEO_RESOURCES               = 11,
                            QZ_MEDIA_PLAYER_ERROR_AUDIO_RESOURCES               = 12,
                            QZ_MEDIA_PLAYER_ERROR_SEEK_FAILED                   = 13,
                            QZ_MEDIA_PLAYER_ERROR_STREAM_FAILED                 = 14,
                            QZ_MEDIA_PLAYER_ERROR_STREAM_DEMUX                  = 15,
                            QZ_MEDIA_PLAYER_ERROR_OPEN_LOCAL_FILE               = 16
                            ;

    /**
     * Media stream types
     */
    public static final int QZ_MEDIA_STREAM_NORMAL      = 1,
                            QZ_MEDIA_STREAM_BYPASS      = 2,
                            QZ_MEDIA_STREAM_360         = 3
                            ;

    /**
     * Fast-forward and rewind share the same ceiling, 128, so a single bound check covers both
     * directions.
     */
    public static final int QZ_VIDEO_MAX_RATE_FASTFORWARD   = 128;
    public static final int QZ_VIDEO_MAX_RATE_REWIND        = 128;

    /**
     * Touch id and component id region
     */
    public static final int QZ_MAX_FINGERS                      = 16,
                            QZ_MAX_TOUCH_COMPONENTS             = 4,
                            QZ_VIRTUAL_KBD_COMPONENT_ID         = 0xFF;

    /**
     * Client touch message flags
     */
    public static final int c_QzMsgTouch_Flags_None = 0x00000000;
    /**
     * StartOfTouch (1) and EndOfTouch (2) have the same values as QZ_TOUCH_START_OF_TOUCH and
     * QZ_TOUCH_END_OF_TOUCH further down. In that group those two also equal FINGER_DOWN and
     * FINGER_UP, so there they act as flag values rather than operations. A touch that both starts
     * and ends in one message would carry 0x3.
     */
    public static final int c_QzMsgTouch_Flags_StartOfTouch = 0x00000001;
    public static final int c_QzMsgTouch_Flags_EndOfTouch = 0x00000002;
    /**
     * Hooked and HookedRelay are separate bits (0x4 and 0x8), so neither one implies the other.
     */
    public static final int c_QzMsgTouch_Flags_Hooked = 0x00000004;
    public static final int c_QzMsgTouch_Flags_HookedRelay = 0x00000008;
    public static final int c_QzMsgTouch_Flags_FromParent = 0x00000010;

    /**
     * Client touch op values (touch message)
     */
    public static final int	QZ_TOUCH_FINGER_MOVE            = 0,
                            QZ_TOUCH_FINGER_DOWN            = 1,
                            QZ_TOUCH_FINGER_UP              = 2,
                            QZ_TOUCH_TAP_BEGIN              = 3,
                            QZ_TOUCH_TAP_END                = 4,
                            QZ_TOUCH_START_OF_TOUCH         = 1,
                            QZ_TOUCH_END_OF_TOUCH           = 2
                            ;

    /**
     * Client sensor data flags
     */
    public static final int QZ_SENSOR_ACCURACY_NONE         = 0,
                            QZ_SENSOR_ACCURACY_UNRELIABLE   = 1,
                            QZ_SENSOR_ACCURACY_LOW          = 2,
                            QZ_SENSOR_ACCURACY_MEDIUM       = 3,
                            QZ_SENSOR_ACCURACY_HIGH         = 4
                            ;

    /**
     * Sensor types are single bits, so a set of sensors fits in one int. Accelerometer plus
     * gyroscope is 0x1 | 0x10 = 0x11. INVALID is 0, the empty set, so AND against it matches no
     * sensor.
     */
    public static final int QZ_SENSOR_TYPE_ACCELEROMETER    = 0x00000001,
                            QZ_SENSOR_TYPE_AMBIENT_TEMPERATURE = 0x00000002,
                            QZ_SENSOR_TYPE_GAME_ROTATION_VECTOR= 0x00000004,
                            QZ_SENSOR_TYPE_GRAVITY           = 0x00000008,
                            QZ_SENSOR_TYPE_GYROSCOPE         = 0x00000010,
                            QZ_SENSOR_TYPE_HEART_RATE        = 0x00000020,
                            QZ_SENSOR_TYPE_LIGHT             = 0x00000040,
                            QZ_SENSOR_TYPE_LINEAR_ACCELERATION = 0x00000080,
                            QZ_SENSOR_TYPE_MAGNETIC_FIELD    = 0x00000100,
                            QZ_SENSOR_TYPE_PRESSURE          = 0x00000200,
                            QZ_SENSOR_TYPE_PROXIMITY         = 0x00000400,
                            QZ_SENSOR_TYPE_RELATIVE_HUMIDITY = 0x00000800,
                            QZ_SENSOR_TYPE_ROTATION_VECTOR   = 0x00001000,
                            QZ_SENSOR_TYPE_STEP_COUNTER      = 0x00002000,
                            QZ_SENSOR_TYPE_STEP_DETECTOR     = 0x00004000,
                            QZ_SENSOR_TYPE_ORIENTATION       = 0x00008000,
                            QZ_SENSOR_TYPE_INVALID           = 0x00000000
                            ;

    /**
     * Each bit marks one optional location field as present. A fix that has accuracy and speed
     * carries 0x1 | 0x8 = 0x9.
     */
    public static final int QZ_LOCATION_HAS_ACCURACY        = 0x00000001,
                            QZ_LOCATION_HAS_ALTITUDE        = 0x00000002,
                            QZ_LOCATION_HAS_BEARING         = 0x00000004,
                            QZ_LOCATION_HAS_SPEED           = 0x00000008
                            ;

    /**
     * Unlike the HAS_ bits above, these are exclusive codes from 0 to 3 that are not combined.
     * BALANCED_POWER_ACCURACY is 0, so a field left at zero reads as that mode.
     */
    public static final int QZ_LOCATION_BALANCED_POWER_ACCURACY = 0,
                            QZ_LOCATION_HIGH_ACCURACY           = 1,
                            QZ_LOCATION_LOW_POWER               = 2,
                            QZ_LOCATION_NO_POWER                = 3
                            ;

    /**
     * Connection status values
     */
    public static final int NzPlayerApiAvailability_ErrorNone              = 0,
                            NzPlayerApiAvailability_ErrorUnknown           = 1,
                            NzPlayerApiAvailability_ErrorNotAvailable      = 2,
                            NzPlayerApiAvailability_ErrorLostConnectivity  = 3,
                            NzPlayerApiAvailability_ErrorLoosingConnectivity = 4
                            ;

    /**
     * Numbered separately from the availability errors above. Both groups use 0 for none, so a
     * result with no fault is 0 in each.
     */
    public static final int NzPlayerApiAvailability_SubErrorNone           = 0,
                            NzPlayerApiAvailability_SubErrorNoManger       = 1,
                            NzPlayerApiAvailability_SubErrorBadAppName     = 2,
                            NzPlayerApiAvailability_SubErrorAppError       = 3,
                            NzPlayerApiAvailability_SubErrorAppShuttingDown= 4,
                            NzPlayerApiAvailability_SubErrorSystemBusy     = 5
                            ;

    /**
     * Shutdown status values
     */
    // system shutdown reason codes
    public static final int QZ_SHUTDOWN_REASON_UNKNOWN                  = 0,
                            QZ_SHUTDOWN_REASON_ERROR                    = 1,
                            QZ_SHUTDOWN_REASON_SERVER_DOWN              = 2,
                            QZ_SHUTDOWN_REASON_PARENT_SHUTDOWN          = 3,
                            QZ_SHUTDOWN_REASON_NORMAL_EXIT              = 4,
                            QZ_SHUTDOWN_REASON_RETURN_CONTROL           = 5,
                            QZ_SHUTDOWN_REASON_MANAGER_SHUTDOWN         = 6
                            ;
    // application specific reason codes
    public static final int QZ_SHUTDOWN_APP_SPECIFIC_BASE               = 1000;    // base offset for application specific reason codes

    // internal shutdown reason codes
    public static final int QZ_SHUTDOWN_INTERNAL_REASON_CODE_START      = 50,
                            QZ_SHUTDOWN_REASON_DEVICE_DISCONNECT        = 51,
                            QZ_SHUTDOWN_REASON_PARENT_DISCONNECT        = 52,
                            QZ_SHUTDOWN_REASON_NETWORK_FAILURE          = 53,
                            QZ_SHUTDOWN_REASON_CONSOLE_CMD              = 54,
                            QZ_SHUTDOWN_REASON_DEVICE_EXITKEY           = 55,
                            QZ_SHUTDOWN_REASON_INVALID_SERVER_URL       = 56,
                            QZ_SHUTDOWN_REASON_NO_HEARTBEAT             = 57,
                            QZ_SHUTDOWN_REASON_NEW_CONFIGURATION        = 58,
                            QZ_SHUTDOWN_REASON_ABNORMAL_EXIT            = 59,
                            QZ_SHUTDOWN_REASON_DEVICE_UNREACHABLE       = 60,
                            QZ_SHUTDOWN_REASON_TEMP_FAILURE             = 61,
                            QZ_SHUTDOWN_REASON_AUTHENTICATION_FAILED    = 62,
                            QZ_SHUTDOWN_REASON_RECONNECT_DEVICE         = 63
                            ;

    /**
     * Application events
     */
    public static final int QZ_APP_EVENT_NONE              = 0,
                            QZ_APP_EVENT_SHUTDOWN          = 1,
                            QZ_APP_EVENT_FOCUS_GAINED      = 2,
                            QZ_APP_EVENT_FOCUS_LOST        = 3,
                            QZ_APP_EVENT_HIDDEN            = 4,
                            QZ_APP_EVENT_VISIBLE           = 5,
                            QZ_APP_EVENT_DEVICE_SUSPENDED  = 6,
                            QZ_APP_EVENT_DEVICE_RESUMED    = 7,
                            QZ_APP_EVENT_DEVICE_PROPERTIES = 8,
                            QZ_APP_EVENT_WINDOW_RESIZE     = 9,
                            QZ_APP_EVENT_MOUSE_LOCK_BEGIN  = 10,
                            QZ_APP_EVENT_MOUSE_LOCK_COMPLETE = 11
                            ;

    /**
     * Surface codec flags
     */
    public static final int
        QZ_SURF_CODEC_H264     = 0x00000002,
        QZ_SURF_CODEC_VP8      = 0x00000004,
        QZ_SURF_CODEC_VP9      = 0x00000008,
        QZ_SURF_CODEC_HEVC     = 0x00000010,

        QZ_SURF_CODEC_XBGR     = 0x00010000,
        QZ_SURF_CODEC_XRGB     = 0x00020000,
        QZ_SURF_CODEC_ABGR     = 0x00040000,
        QZ_SURF_CODEC_ARGB     = 0x00080000
    ;

    /**
     * Surface bitmap flags
     */
    public static final int
        QZ_SURF_VIDEO_FEED              = 0x00000001,
        QZ_SURF_VIDEO_FILE              = 0x20000000,
        QZ_SURF_VIDEO_STREAM            = 0x10000000,
        QZ_SURF_VIDEO                   = 0x30000001,

        QZ_SURF_FLAGS_FRAME_START       = 0x00000001, // first frame block
        QZ_SURF_FLAGS_FRAME_END         = 0x00000002, // last frame block
        QZ_SURF_FLAGS_FRAME_SEEK        = 0x00000004, // frame is being rendered after seek
        QZ_SURF_FLAGS_FRAME_KEY         = 0x00000008, // Key frame
        QZ_SURF_FLAGS_FRAME_AVBUFF      = 0x00000010, // frame is avbuffer and not raw
        QZ_SURF_FLAGS_FRAME_MARKER      = 0x00000020, // frame marker
        QZ_SURF_FLAGS_FRAME_PREROLL     = 0x00000040, // use frame for prerolling

        QZ_SURF_DATA_ENCRYPTED          = 0x00100000,
        QZ_SURF_AV_SYNC_NONE            = 0x08000000
    ;

    /**
     * Client text bitmap definitions
     */
    public static final int QZ_TEXT_LEFT               = 0,
                            QZ_TEXT_LEFT_TOP           = 1,
                            QZ_TEXT_LEFT_BOTTOM        = 2,
                            QZ_TEXT_CENTER             = 3,
                            QZ_TEXT_RIGHT              = 4,
                            QZ_TEXT_RIGHT_TOP          = 5,
                            QZ_TEXT_RIGHT_BOTTOM       = 6
                            ;

    /**
     * Client Image constants
     */
    public static final int QZ_DRAW_IMAGE_NO_SCALE             = -1,
                            QZ_DRAW_IMAGE_SCALE                = 0,
                            QZ_DRAW_IMAGE_TOP_LEFT             = 1,
                            QZ_DRAW_IMAGE_CENTER               = 2,
                            QZ_DRAW_IMAGE_TOP_RIGHT            = 3,
                            QZ_DRAW_IMAGE_BOTTOM_LEFT          = 4,
                            QZ_DRAW_IMAGE_BOTTOM_RIGHT         = 5,
                            QZ_DRAW_IMAGE_SCALE_WITH_ASPECT_RATIO = 6
                            ;

    /**
     * Client messagebox constants
     */
    public static final int QZ_MESSAGEBOX_BUTTON_MAX           = 2,
                            QZ_MESSAGEBOX_BUTTON_OK            = 1,
                            QZ_MESSAGEBOX_BUTTON_CANCEL        = 2,
                            QZ_MESSAGEBOX_BUTTON_YES           = 4,
                            QZ_MESSAGEBOX_BUTTON_NO            = 8,
                            QZ_MESSAGEBOX_BUTTON_RECONNECT     = 16,
                            QZ_MESSAGEBOX_BUTTON_RETRY         = 32,
                            QZ_MESSAGEBOX_BUTTON_EXIT          = 64
                            ;

    /**
     * Id 0 is reserved as invalid, so any usable message box id is nonzero.
     */
    public static final int QZ_MESSAGEBOX_ID_INVALID           = 0;

    /**
     * One int holds three parts: button bits in the low byte (mask 0xFF), severity in bits 8 to 11
     * (mask 0xF00) and server-side bits from 0x00100000 up. The combined button values are unions
     * of the single buttons above: OK | CANCEL = 1 | 2 = 3 and YES | NO = 4 | 8 = 0xC. Example: a
     * warning with OK and Cancel is 0x200 | 0x3 = 0x203, and its buttons are 0x203 & 0xFF = 0x3.
     */
    public static final int QZ_MESSAGEBOX_NO_BUTTONS           = 0x00000000,
                            QZ_MESSAGEBOX_BUTTON_OK_CANCEL     = 0x00000003,
                            QZ_MESSAGEBOX_BUTTON_YES_NO        = 0x0000000C,
                            QZ_MESSAGEBOX_BUTTON_MASK          = 0x000000FF,

                            QZ_MESSAGEBOX_INFO                 = 0x00000100,
                            QZ_MESSAGEBOX_WARNING              = 0x00000200,
                            QZ_MESSAGEBOX_ERROR                = 0x00000400,
                            QZ_MESSAGEBOX_SEVERITY_MASK        = 0x00000F00,

                            QZ_MESSAGEBOX_DETAILS              = 0x00000800,

                            // The following flags designate a server initiated message box.
                            QZ_MESSAGEBOX_SERVER_SHOWS_MSGBOX  = 0x00100000,
                            QZ_MESSAGEBOX_SERVER_HANDLES_RESPONSE = 0x00200000,
                            QZ_MESSAGEBOX_SERVER_UI            = 0x00400000,
                            QZ_MESSAGEBOX_SERVER_UI_ORIGINATED = 0x00800000
                            ;

    // message box responses
    public static final int QZ_MESSAGEBOX_RSP_TIMEOUT          = 0,
                            QZ_MESSAGEBOX_RSP_OK               = 1,
                            QZ_MESSAGEBOX_RSP_CANCEL           = 2,
                            QZ_MESSAGEBOX_RSP_YES              = 3,
                            QZ_MESSAGEBOX_RSP_NO               = 4,
                            QZ_MESSAGEBOX_RSP_DETAILS          = 5,
                            QZ_MESSAGEBOX_RSP_RECONNECT        = 6,
                            QZ_MESSAGEBOX_RSP_RETRY            = 7,
                            QZ_MESSAGEBOX_RSP_EXIT             = 8
                            ;

    /**
     * Responses are codes from 0 to 8, not bits, so they do not match the button values. OK is 1
     * as both a button and a response, but YES is button bit 4 and response 3, and EXIT is button
     * bit 64 and response 8. Map each button to its response by name. -1 lies outside the response
     * range.
     */
    public static final int QZ_MESSAGEBOX_RSP_INVALID          = -1;

    /**
     * Client Android application sound resource constants
     */
    public static final int QZ_SYSTEM_SOUND_NONE               = 0,
                            QZ_SYSTEM_SOUND_INFO               = 1,
                            QZ_SYSTEM_SOUND_WARNING            = 2,
                            QZ_SYSTEM_SOUND_ERROR              = 3,
                            QZ_SYSTEM_SOUND_POP                = 4,
                            QZ_SYSTEM_SOUND_CLICK              = 5,
                            QZ_SYSTEM_SOUND_WHOOSH             = 6,
                            QZ_SYSTEM_SOUND_INVALID            = 7,
                            QZ_SYSTEM_SOUND_NOTIFY             = 8,
                            QZ_SYSTEM_SOUND_MAX                = 8
                            ;


    /**
     * Device profile constants.
     */
    public static final String c_DeviceProfileKey               = "DeviceProfile.";
    public static final String c_DeviceProfile_None             = "None";
    public static final String c_DeviceProfile_Simple           = "Simple";
    public static final String c_DeviceProfile_Smart            = "Smart";
    /**
     * The letter case differs across these strings. None, Simple and Smart start with a capital,
     * Hybrid is all lowercase, and QZ_DEFAULT_PROFILE below is the lowercase smart. String.equals
     * is case-sensitive, so the default matches c_DeviceProfile_Smart only under equalsIgnoreCase.
     */
    public static final String c_DeviceProfile_Hybrid           = "hybrid";

    public static final String QZ_DEFAULT_PROFILE               = "smart";
    /**
     * The int codes run None 0, Simple 1, Hybrid 2, Smart 3. The string constants above are
     * declared as None, Simple, Smart, Hybrid, so converting by declaration order would swap Smart
     * and Hybrid; map by name.
     */
    public static final int    eProfileNone             = 0,
                               eProfileSimple           = 1,
                               eProfileHybrid           = 2,
                               eProfileSmart            = 3;

    /**
     * Client Dialog/Message Box action constants.
     */
    public static final int    eActionUnknown           = -1,
                               eActionNo                = 0,
                               eActionYes               = 1,
                               eActionCustom            = 2
                               ;

    /**
     * Client system strings.
     */

    public static final String QZ_FIRST_RUN_MESSAGE_CAPTION = "Welcome to NZ Cloud";

    /**
     * Currently the same text as the caption just above, but kept as its own constant, so either
     * one can change without affecting the other.
     */
    public static final String QZ_FIRST_RUN_MESSAGE_CAPTION_SMART_TV = "Welcome to NZ Cloud";

    /**
     * "Getting Started" text shown on first run.
     */
    public static final String QZ_FIRST_RUN_MESSAGE_TEXT =
    "To get started select \"Example Web Links\" " +
    "to launch a web page containing cloud app links.\n\n" +
    "Once a cloud app is run it appears " +
    "in the NZ Cloud Recents list, you can add a home " +
    "screen icon by selecting the app.";

    /**
     * Built by joining string literals with +, which the compiler folds into a single constant, so
     * it is inlined into readers just like a plain literal.
     */
    public static final String QZ_FIRST_RUN_MESSAGE_TEXT_SMART_TV =
    "For this demo running on Fire Stick, to return to the Manager after launching an app, " +
    "long press the Back button on the remote.";

    public static final String QZ_DIALOG_CAPTION_LOST_APP_CONNECTION =
    "Lost connectivity";

    public static final String QZ_DIALOG_MESSAGE_LOST_APP_CONNECTION =
    "Lost connectivity to app.";

    /**
     * Starts with the same words as the plain lost-connection message and adds a request to try
     * again.
     */
    public static final String QZ_DIALOG_MESSAGE_LOST_APP_CONNECTION_TRYAGAIN =
    "Lost connectivity to app, Please try again.";

    /**
     * A char rather than a String, so use indexOf(char) or charAt comparisons with it. Splitting
     * x:y at the first occurrence gives the prefix x and the remainder y.
     */
    public static final char QZ_USER_PREFIX_DELIMITER          = ':';    // this is the character associated with the defined user prefixes

    /**
     * Each directory name has both a leading and a trailing slash. Appending it to a base without
     * a trailing slash, such as /data, gives /data/log/, and a file name can then follow directly.
     * A base that already ends in / produces a doubled slash.
     */
    public static final String QZ_DIRECTORY_TEMP                = "/temp/";
    public static final String QZ_DIRECTORY_CONFIG              = "/config/";
    public static final String QZ_DIRECTORY_ICON                = "/icons/";
    /**
     * Nested inside the /certs/ directory named by QZ_DIRECTORY_CERTIFICATES, so anything that
     * clears or replaces that directory also affects the trust store.
     */
    public static final String QZ_DIRECTORY_TRUSTSTORE          = "/certs/truststore/";
    public static final String QZ_DIRECTORY_CERTIFICATES        = "/certs/";
    public static final String QZ_DIRECTORY_SHADER              = "/shader/";
    public static final String QZ_DIRECTORY_FONT                = "/font/";
    public static final String QZ_DIRECTORY_LOG                 = "/log/";
    /**
     * The folder on disk is named cache, even though the constant's name says session cache.
     */
    public static final String QZ_DIRECTORY_SESSION_CACHE       = "/cache/";
    public static final String QZ_DIRECTORY_RESOURCE            = "/resources/";

    // icons
    public static final String QZ_CUSTOMER_ASSETS           = "AppIcon_nzcloudsquare";
    /**
     * Relative path with Windows backslash separators, two levels above the working directory.
     * Each \\ in the Java literal is one backslash character. On systems whose separator is /,
     * java.io.File treats a backslash as part of a name, so the path does not resolve as nested
     * directories there.
     */
    public static final String QZ_CUSTOMER_ICO              = "..\\..\\libQzCommon\\resources\\nzplayer.ico";
    public static final String QZ_CUSTOMER_BMP              = "..\\..\\libQzCommon\\resources\\nzplayer.bmp";
    /**
     * A bare resource name with no directory or extension, like QZ_CUSTOMER_ASSETS above, whereas
     * the ICO and BMP entries are file paths.
     */
    public static final String QZ_CUSTOMER_LAUNCH_IMAGE     = "LaunchImage_nzcloudsquare";


    /**
     * Key flags
     */
    public static final int QZ_KEY_FLAGS_NONE               = 0x00000000;
    public static final int QZ_KEY_FLAGS_HOOKED             = 0x00000001;
    public static final int QZ_KEY_FLAGS_NUMLOCK            = 0x00000002;
    public static final int QZ_KEY_FLAGS_CAPSLOCK           = 0x00000004;
    /**
     * The union of NUMLOCK and CAPSLOCK (0x2 | 0x4 = 0x6). (flags & QZ_KEY_FLAGS_LOCKS) != 0 is
     * true when either lock is on, and HOOKED (0x1) lies outside the mask.
     */
    public static final int QZ_KEY_FLAGS_LOCKS              = 0x00000006;

    public static final int QZ_KEY_FLAGS_ALT_RIGHT          = 0x00000010;
    public static final int QZ_KEY_FLAGS_ALT_LEFT           = 0x00000020;
    /**
     * The union of the two Alt bits, 0x10 | 0x20. Testing against it with != 0 means either Alt
     * key, and with == means both.
     */
    public static final int QZ_KEY_FLAGS_ALT                = 0x00000030;
    public static final int QZ_KEY_FLAGS_CTRL_RIGHT         = 0x00000040;
    public static final int QZ_KEY_FLAGS_CTRL_LEFT          = 0x00000080;
    public static final int QZ_KEY_FLAGS_CTRL               = 0x000000C0;
    /**
     * Declared before SHIFT_RIGHT but holds the higher bit, 0x200, so the declaration order here
     * does not follow the bit order; rely on the values.
     */
    public static final int QZ_KEY_FLAGS_SHIFT_LEFT         = 0x00000200;
    public static final int QZ_KEY_FLAGS_SHIFT_RIGHT        = 0x00000100;
    public static final int QZ_KEY_FLAGS_SHIFT              = 0x00000300;
    /**
     * As in the c_QzMsgKeyboard group, the Meta pair reverses the side order: the left key has the
     * lower bit (0x400) and the right key the higher (0x800).
     */
    public static final int QZ_KEY_FLAGS_META_LEFT          = 0x00000400;
    public static final int QZ_KEY_FLAGS_META_RIGHT         = 0x00000800;
    public static final int QZ_KEY_FLAGS_META               = 0x00000C00;

    /**
     * These three bits lie above every modifier and lock bit, so they can be set in the same word
     * without clashing with them.
     */
    public static final int QZ_KEY_FLAGS_TRANSLATED         = 0x00001000;
    public static final int QZ_KEY_FLAGS_RELAY_KEY          = 0x00002000;
    public static final int QZ_KEY_FLAGS_AUTO_REPEAT        = 0x00004000;

    /**
     * Key operations
     */
    public static final int QZ_KEY_OP_DOWN                  = 0;
    /**
     * Down (0) and Up (1) have the same values as e_QzMsgKeyboard_Op_Down and
     * e_QzMsgKeyboard_Op_Up.
     */
    public static final int QZ_KEY_OP_UP                    = 1;

    /**
     * Key codes
     */
    public static final int QZ_KEY_UNKNOWN                  = -1;
    /**
     * UNKNOWN and UNSUPPORTED are both -1, so they cannot be told apart and cannot appear as two
     * case labels in one switch. -1 lies outside every key code range below, so neither one
     * collides with a real key.
     */
    public static final int QZ_KEY_UNSUPPORTED              = -1;
    /**
     * The only named key code below 0xF000. 0x0020 is the character value of a space; every other
     * named key sits at 0xF003 or above.
     */
    public static final int QZ_KEY_SPACE                    = 0x0020;

    /**
     * The codes from 0xF003 to 0xF1BF lie inside the Unicode Private Use Area (U+E000 to U+F8FF),
     * so none of them is a standard assigned character.
     */
    public static final int QZ_KEY_CANCEL                   = 0xF003;
    public static final int QZ_KEY_BACKSPACE                = 0xF008;
    public static final int QZ_KEY_TAB                      = 0xF009;
    public static final int QZ_KEY_CLEAR                    = 0xF00C;
    public static final int QZ_KEY_ENTER                    = 0xF00D;
    /**
     * An alias of ENTER, both 0xF00D. Java rejects duplicate case labels, so a switch can list
     * only one of the two. NUMPAD_ENTER is a separate code, 0xF070.
     */
    public static final int QZ_KEY_RETURN                   = 0xF00D;
    public static final int QZ_KEY_PAUSE                    = 0xF013;
    public static final int QZ_KEY_ESC                      = 0xF01B;
    public static final int QZ_KEY_PAGE_UP                  = 0xF021;
    public static final int QZ_KEY_PAGE_DOWN                = 0xF022;
    public static final int QZ_KEY_END                      = 0xF023;
    public static final int QZ_KEY_HOME                     = 0xF024;
    /**
     * Left, Up, Right and Down are consecutive from 0xF025 to 0xF028 in that order, so a range
     * check over those four values catches every arrow key.
     */
    public static final int QZ_KEY_LEFT                     = 0xF025;
    public static final int QZ_KEY_UP                       = 0xF026;
    public static final int QZ_KEY_RIGHT                    = 0xF027;
    public static final int QZ_KEY_DOWN                     = 0xF028;
    public static final int QZ_KEY_PRINT_SCREEN             = 0xF02C;
    public static final int QZ_KEY_INSERT                   = 0xF02D;
    public static final int QZ_KEY_DELETE                   = 0xF02E;
    public static final int QZ_KEY_HELP                     = 0xF02F;
    public static final int QZ_KEY_NUMLOCK                  = 0xF030;
    public static final int QZ_KEY_CAPSLOCK                 = 0xF031;
    public static final int QZ_KEY_SCROLLOCK                = 0xF032;
    public static final int QZ_KEY_SHIFT_RIGHT              = 0xF033;
    public static final int QZ_KEY_SHIFT_LEFT               = 0xF034;
    public static final int QZ_KEY_CTRL_RIGHT               = 0xF035;
    public static final int QZ_KEY_CTRL_LEFT                = 0xF036;
    public static final int QZ_KEY_ALT_RIGHT                = 0xF037;
    public static final int QZ_KEY_ALT_LEFT                 = 0xF038;

    /**
     * NUMPAD0 to NUMPAD9 are consecutive, so code - QZ_KEY_NUMPAD0 gives the digit: NUMPAD7
     * (0xF067) minus 0xF060 gives 7.
     */
    public static final int QZ_KEY_NUMPAD0                  = 0xF060;
    public static final int QZ_KEY_NUMPAD1                  = 0xF061;
    public static final int QZ_KEY_NUMPAD2                  = 0xF062;
    public static final int QZ_KEY_NUMPAD3                  = 0xF063;
    public static final int QZ_KEY_NUMPAD4                  = 0xF064;
    public static final int QZ_KEY_NUMPAD5                  = 0xF065;
    public static final int QZ_KEY_NUMPAD6                  = 0xF066;
    public static final int QZ_KEY_NUMPAD7                  = 0xF067;
    public static final int QZ_KEY_NUMPAD8                  = 0xF068;
    public static final int QZ_KEY_NUMPAD9                  = 0xF069;
    public static final int QZ_KEY_NUMPAD_MULTIPLY          = 0xF06A;
    public static final int QZ_KEY_NUMPAD_PLUS              = 0xF06B;
    /**
     * 0xF06C, between NUMPAD_PLUS and NUMPAD_MINUS, has no name.
     */
    public static final int QZ_KEY_NUMPAD_MINUS             = 0xF06D;
    public static final int QZ_KEY_NUMPAD_DECIMAL           = 0xF06E;
    public static final int QZ_KEY_NUMPAD_DIVIDE            = 0xF06F;
    public static final int QZ_KEY_NUMPAD_ENTER             = 0xF070;

    /**
     * F1 to F15 are consecutive from 0xF071 to 0xF07F, so for them the key number is code -
     * QZ_KEY_F1 + 1: F12 (0xF07C) gives 11 + 1 = 12.
     */
    public static final int QZ_KEY_F1                       = 0xF071;
    public static final int QZ_KEY_F2                       = 0xF072;
    public static final int QZ_KEY_F3                       = 0xF073;
    public static final int QZ_KEY_F4                       = 0xF074;
    public static final int QZ_KEY_F5                       = 0xF075;
    public static final int QZ_KEY_F6                       = 0xF076;
    public static final int QZ_KEY_F7                       = 0xF077;
    public static final int QZ_KEY_F8                       = 0xF078;
    public static final int QZ_KEY_F9                       = 0xF079;
    public static final int QZ_KEY_F10                      = 0xF07A;
    public static final int QZ_KEY_F11                      = 0xF07B;
    public static final int QZ_KEY_F12                      = 0xF07C;
    public static final int QZ_KEY_F13                      = 0xF07D;
    public static final int QZ_KEY_F14                      = 0xF07E;
    public static final int QZ_KEY_F15                      = 0xF07F;

    public static final int QZ_KEY_META_RIGHT               = 0xF080;
    public static final int QZ_KEY_META_LEFT                = 0xF081;
    public static final int QZ_KEY_COMPOSE                  = 0xF082;
    public static final int QZ_KEY_MENU                     = 0xF083;
    public static final int QZ_KEY_BACK                     = 0xF084;

    public static final int QZ_KEY_VOLUME_UP                = 0xF085;
    public static final int QZ_KEY_VOLUME_DOWN              = 0xF086;
    public static final int QZ_KEY_CHANNEL_UP               = 0xF087;
    public static final int QZ_KEY_CHANNEL_DOWN             = 0xF088;
    public static final int QZ_KEY_PLAY                     = 0xF089;
    public static final int QZ_KEY_RECORD                   = 0xF08A;
    public static final int QZ_KEY_REWIND                   = 0xF08B;
    public static final int QZ_KEY_FFWD                     = 0xF08C;
    public static final int QZ_KEY_EXIT                     = 0xF08D;
    public static final int QZ_KEY_LAST                     = 0xF08E;
    public static final int QZ_KEY_EJECT                    = 0xF08F;

    /**
     * F16 to F35 form a second run starting at 0xF090, after the media keys. Here the key number
     * is code - QZ_KEY_F16 + 16, so F20 (0xF094) gives 4 + 16 = 20. Using the F1 formula instead
     * would give 0xF090 - 0xF071 + 1 = 32 for F16.
     */
    public static final int QZ_KEY_F16                      = 0xF090;
    public static final int QZ_KEY_F17                      = 0xF091;
    public static final int QZ_KEY_F18                      = 0xF092;
    public static final int QZ_KEY_F19                      = 0xF093;
    public static final int QZ_KEY_F20                      = 0xF094;
    public static final int QZ_KEY_F21                      = 0xF095;
    public static final int QZ_KEY_F22                      = 0xF096;
    public static final int QZ_KEY_F23                      = 0xF097;
    public static final int QZ_KEY_F24                      = 0xF098;
    public static final int QZ_KEY_F25                      = 0xF099;
    public static final int QZ_KEY_F26                      = 0xF09A;
    public static final int QZ_KEY_F27                      = 0xF09B;
    public static final int QZ_KEY_F28                      = 0xF09C;
    public static final int QZ_KEY_F29                      = 0xF09D;
    public static final int QZ_KEY_F30                      = 0xF09E;
    public static final int QZ_KEY_F31                      = 0xF09F;
    public static final int QZ_KEY_F32                      = 0xF0A0;
    public static final int QZ_KEY_F33                      = 0xF0A1;
    public static final int QZ_KEY_F34                      = 0xF0A2;
    public static final int QZ_KEY_F35                      = 0xF0A3;

    /**
     * From NOBREAKSPACE to YDIAERESIS the codes run without gaps, 0xF0A4 to 0xF0E5, in the order
     * the names are declared.
     */
    public static final int QZ_KEY_NOBREAKSPACE             = 0xF0A4;
    public static final int QZ_KEY_EXCLAMDOWN               = 0xF0A5;
    public static final int QZ_KEY_CENT                     = 0xF0A6;
    public static final int QZ_KEY_STERLING                 = 0xF0A7;
    public static final int QZ_KEY_CURRENCY                 = 0xF0A8;
    public static final int QZ_KEY_YEN                      = 0xF0A9;
    public static final int QZ_KEY_BROKENBAR                = 0xF0AA;
    public static final int QZ_KEY_SECTION                  = 0xF0AB;
    public static final int QZ_KEY_DIAERESIS                = 0xF0AC;
    public static final int QZ_KEY_COPYRIGHT                = 0xF0AD;
    public static final int QZ_KEY_ORDFEMININE              = 0xF0AE;
    public static final int QZ_KEY_GUILLEMOTLEFT            = 0xF0AF;
    public static final int QZ_KEY_NOTSIGN                  = 0xF0B0;
    public static final int QZ_KEY_HYPHEN                   = 0xF0B1;
    public static final int QZ_KEY_REGISTERED               = 0xF0B2;
    public static final int QZ_KEY_MACRON                   = 0xF0B3;
    public static final int QZ_KEY_DEGREE                   = 0xF0B4;
    public static final int QZ_KEY_PLUSMINUS                = 0xF0B5;
    public static final int QZ_KEY_TWOSUPERIOR              = 0xF0B6;
    public static final int QZ_KEY_THREESUPERIOR            = 0xF0B7;
    public static final int QZ_KEY_ACUTE                    = 0xF0B8;
    public static final int QZ_KEY_MU                       = 0xF0B9;
    public static final int QZ_KEY_PARAGRAPH                = 0xF0BA;
    public static final int QZ_KEY_PERIODCENTERED           = 0xF0BB;
    public static final int QZ_KEY_CEDILLA                  = 0xF0BC;
    public static final int QZ_KEY_ONESUPERIOR              = 0xF0BD;
    public static final int QZ_KEY_MASCULINE                = 0xF0BE;
    public static final int QZ_KEY_GUILLEMOTRIGHT           = 0xF0BF;
    public static final int QZ_KEY_ONEQUARTER               = 0xF0C0;
    public static final int QZ_KEY_ONEHALF                  = 0xF0C1;
    public static final int QZ_KEY_THREEQUARTERS            = 0xF0C2;
    public static final int QZ_KEY_QUESTIONDOWN             = 0xF0C3;
    public static final int QZ_KEY_AGRAVE                   = 0xF0C4;
    public static final int QZ_KEY_AACUTE                   = 0xF0C5;
    public static final int QZ_KEY_ACIRCUMFLEX              = 0xF0C6;
    public static final int QZ_KEY_ATILDE                   = 0xF0C7;
    public static final int QZ_KEY_ADIAERESIS               = 0xF0C8;
    public static final int QZ_KEY_ARING                    = 0xF0C9;
    public static final int QZ_KEY_AE                       = 0xF0CA;
    public static final int QZ_KEY_CCEDILLA                 = 0xF0CB;
    public static final int QZ_KEY_EGRAVE                   = 0xF0CC;
    public static final int QZ_KEY_EACUTE                   = 0xF0CD;
    public static final int QZ_KEY_ECIRCUMFLEX              = 0xF0CE;
    public static final int QZ_KEY_EDIAERESIS               = 0xF0CF;
    public static final int QZ_KEY_IGRAVE                   = 0xF0D0;
    public static final int QZ_KEY_IACUTE                   = 0xF0D1;
    public static final int QZ_KEY_ICIRCUMFLEX              = 0xF0D2;
    public static final int QZ_KEY_IDIAERESIS               = 0xF0D3;
    public static final int QZ_KEY_ETH                      = 0xF0D4;
    public static final int QZ_KEY_NTILDE                   = 0xF0D5;
    public static final int QZ_KEY_OGRAVE                   = 0xF0D6;
    public static final int QZ_KEY_OACUTE                   = 0xF0D7;
    public static final int QZ_KEY_OCIRCUMFLEX              = 0xF0D8;
    public static final int QZ_KEY_OTILDE                   = 0xF0D9;
    public static final int QZ_KEY_ODIAERESIS               = 0xF0DA;
    public static final int QZ_KEY_MULTIPLY                 = 0xF0DB;
    public static final int QZ_KEY_OOBLIQUE                 = 0xF0DC;
    public static final int QZ_KEY_UGRAVE                   = 0xF0DD;
    public static final int QZ_KEY_UACUTE                   = 0xF0DE;
    public static final int QZ_KEY_UCIRCUMFLEX              = 0xF0DF;
    public static final int QZ_KEY_UDIAERESIS               = 0xF0E0;
    public static final int QZ_KEY_YACUTE                   = 0xF0E1;
    public static final int QZ_KEY_THORN                    = 0xF0E2;
    public static final int QZ_KEY_SSHARP                   = 0xF0E3;
    public static final int QZ_KEY_DIVISION                 = 0xF0E4;
    public static final int QZ_KEY_YDIAERESIS               = 0xF0E5;

    /**
     * 0xF0E6, between YDIAERESIS and BACKTAB, has no name.
     */
    public static final int QZ_KEY_BACKTAB                  = 0xF0E7;
    public static final int QZ_KEY_ALTGR                    = 0xF0E8;
    public static final int QZ_KEY_MULTI_KEY                = 0xF0E9;
    public static final int QZ_KEY_CODEINPUT                = 0xF0EA;
    public static final int QZ_KEY_SINGLECANDIDATE          = 0xF0EB;
    public static final int QZ_KEY_MULTIPLECANDIDATE        = 0xF0EC;
    public static final int QZ_KEY_PREVIOUSCANDIDATE        = 0xF0ED;
    public static final int QZ_KEY_MODE_SWITCH              = 0xF0EE;

    /**
     * The Japanese input keys from here and the Hangul keys that follow form one unbroken run from
     * 0xF0EF to 0xF109.
     */
    public static final int QZ_KEY_KANJI                    = 0xF0EF;
    public static final int QZ_KEY_MUHENKAN                 = 0xF0F0;
    public static final int QZ_KEY_HENKAN                   = 0xF0F1;
    public static final int QZ_KEY_ROMAJI                   = 0xF0F2;
    public static final int QZ_KEY_HIRAGANA                 = 0xF0F3;
    public static final int QZ_KEY_KATAKANA                 = 0xF0F4;
    public static final int QZ_KEY_HIRAGANA_KATAKANA        = 0xF0F5;
    public static final int QZ_KEY_ZENKAKU                  = 0xF0F6;
    public static final int QZ_KEY_HANKAKU                  = 0xF0F7;
    public static final int QZ_KEY_ZENKAKU_HANKAKU          = 0xF0F8;
    public static final int QZ_KEY_TOUROKU                  = 0xF0F9;
    public static final int QZ_KEY_MASSYO                   = 0xF0FA;
    public static final int QZ_KEY_KANA_LOCK                = 0xF0FB;
    public static final int QZ_KEY_KANA_SHIFT               = 0xF0FC;
    public static final int QZ_KEY_EISU_SHIFT               = 0xF0FD;
    public static final int QZ_KEY_EISU_TOGGLE              = 0xF0FE;
    public static final int QZ_KEY_HANGUL                   = 0xF0FF;
    /**
     * Follows HANGUL (0xF0FF) directly, so the Hangul keys cross from the 0xF0xx range into
     * 0xF1xx. A check on the high byte alone would split this run.
     */
    public static final int QZ_KEY_HANGUL_START             = 0xF100;
    public static final int QZ_KEY_HANGUL_END               = 0xF101;
    public static final int QZ_KEY_HANGUL_HANJA             = 0xF102;
    public static final int QZ_KEY_HANGUL_JAMO              = 0xF103;
    public static final int QZ_KEY_HANGUL_ROMAJA            = 0xF104;
    public static final int QZ_KEY_HANGUL_JEONJA            = 0xF105;
    public static final int QZ_KEY_HANGUL_BANJA             = 0xF106;
    public static final int QZ_KEY_HANGUL_PREHANJA          = 0xF107;
    public static final int QZ_KEY_HANGUL_POSTHANJA         = 0xF108;
    public static final int QZ_KEY_HANGUL_SPECIAL           = 0xF109;

    /**
     * The dead keys fill one run from 0xF10A to 0xF11C, so code >= QZ_KEY_DEAD_GRAVE && code <=
     * QZ_KEY_DEAD_HORN identifies any dead key.
     */
    public static final int QZ_KEY_DEAD_GRAVE               = 0xF10A;
    public static final int QZ_KEY_DEAD_ACUTE               = 0xF10B;
    public static final int QZ_KEY_DEAD_CIRCUMFLEX          = 0xF10C;
    public static final int QZ_KEY_DEAD_TILDE               = 0xF10D;
    public static final int QZ_KEY_DEAD_MACRON              = 0xF10E;
    public static final int QZ_KEY_DEAD_BREVE               = 0xF10F;
    public static final int QZ_KEY_DEAD_ABOVEDOT            = 0xF110;
    public static final int QZ_KEY_DEAD_DIAERESIS           = 0xF111;
    public static final int QZ_KEY_DEAD_ABOVERING           = 0xF112;
    public static final int QZ_KEY_DEAD_DOUBLEACUTE         = 0xF113;
    public static final int QZ_KEY_DEAD_CARON               = 0xF114;
    public static final int QZ_KEY_DEAD_CEDILLA             = 0xF115;
    public static final int QZ_KEY_DEAD_OGONEK              = 0xF116;
    public static final int QZ_KEY_DEAD_IOTA                = 0xF117;
    public static final int QZ_KEY_DEAD_VOICED_SOUND        = 0xF118;
    public static final int QZ_KEY_DEAD_SEMIVOICED_SOUND    = 0xF119;
    public static final int QZ_KEY_DEAD_BELOWDOT            = 0xF11A;
    public static final int QZ_KEY_DEAD_HOOK                = 0xF11B;
    public static final int QZ_KEY_DEAD_HORN                = 0xF11C;

    public static final int QZ_KEY_FORWARD                  = 0xF11D;
    public static final int QZ_KEY_STOP                     = 0xF11E;
    public static final int QZ_KEY_REFRESH                  = 0xF11F;
    public static final int QZ_KEY_VOLUMEMUTE               = 0xF120;
    /**
     * An alias of VOLUMEMUTE, both 0xF120. The matching OFF and TOGGLE codes come much later, at
     * 0xF1BA and 0xF1BB, so the mute keys do not have adjacent values.
     */
    public static final int QZ_KEY_VOLUME_MUTE_ON           = 0xF120;
    public static final int QZ_KEY_BASSBOOST                = 0xF121;
    public static final int QZ_KEY_BASSUP                   = 0xF122;
    public static final int QZ_KEY_BASSDOWN                 = 0xF123;
    public static final int QZ_KEY_TREBLEUP                 = 0xF124;
    public static final int QZ_KEY_TREBLEDOWN               = 0xF125;
    public static final int QZ_KEY_MEDIA_STOP               = 0xF126;
    public static final int QZ_KEY_MEDIA_PREVIOUS           = 0xF127;
    public static final int QZ_KEY_MEDIA_NEXT               = 0xF128;
    public static final int QZ_KEY_MEDIA_PAUSE              = 0xF129;
    public static final int QZ_KEY_MEDIA_TOGGLE_PLAY_PAUSE  = 0xF12A;

    public static final int QZ_KEY_HOMEPAGE                 = 0xF12B;
    public static final int QZ_KEY_FAVORITES                = 0xF12C;
    public static final int QZ_KEY_SEARCH                   = 0xF12D;
    public static final int QZ_KEY_STANDBY                  = 0xF12E;
    public static final int QZ_KEY_OPENURL                  = 0xF12F;

    public static final int QZ_KEY_LAUNCHMAIL               = 0xF130;
    public static final int QZ_KEY_LAUNCHMEDIA              = 0xF131;
    /**
     * LAUNCH0 to LAUNCH9 and then LAUNCHA to LAUNCHH run without a gap from 0xF132 to 0xF143. code
     * - QZ_KEY_LAUNCH0 gives an index, so LAUNCHA gives 10 and LAUNCHH gives 17.
     */
    public static final int QZ_KEY_LAUNCH0                  = 0xF132;
    public static final int QZ_KEY_LAUNCH1                  = 0xF133;
    public static final int QZ_KEY_LAUNCH2                  = 0xF134;
    public static final int QZ_KEY_LAUNCH3                  = 0xF135;
    public static final int QZ_KEY_LAUNCH4                  = 0xF136;
    public static final int QZ_KEY_LAUNCH5                  = 0xF137;
    public static final int QZ_KEY_LAUNCH6                  = 0xF138;
    public static final int QZ_KEY_LAUNCH7                  = 0xF139;
    public static final int QZ_KEY_LAUNCH8                  = 0xF13A;
    public static final int QZ_KEY_LAUNCH9                  = 0xF13B;
    public static final int QZ_KEY_LAUNCHA                  = 0xF13C;
    public static final int QZ_KEY_LAUNCHB                  = 0xF13D;
    public static final int QZ_KEY_LAUNCHC                  = 0xF13E;
    public static final int QZ_KEY_LAUNCHD                  = 0xF13F;
    public static final int QZ_KEY_LAUNCHE                  = 0xF140;
    public static final int QZ_KEY_LAUNCHF                  = 0xF141;
    public static final int QZ_KEY_LAUNCHG                  = 0xF142;
    public static final int QZ_KEY_LAUNCHH                  = 0xF143;

    public static final int QZ_KEY_MONBRIGHTNESSUP          = 0xF144;
    public static final int QZ_KEY_MONBRIGHTNESSDOWN        = 0xF145;
    public static final int QZ_KEY_KEYBOARDLIGHTONOFF       = 0xF146;
    public static final int QZ_KEY_KEYBOARDBRIGHTNESSUP     = 0xF147;
    public static final int QZ_KEY_KEYBOARDBRIGHTNESSDOWN   = 0xF148;
    public static final int QZ_KEY_POWEROFF                 = 0xF149;
    public static final int QZ_KEY_WAKEUP                   = 0xF14A;
    public static final int QZ_KEY_SCREENSAVER              = 0xF14B;
    public static final int QZ_KEY_WWW                      = 0xF14C;
    public static final int QZ_KEY_MEMO                     = 0xF14D;
    public static final int QZ_KEY_LIGHTBULB                = 0xF14E;
    public static final int QZ_KEY_SHOP                     = 0xF14F;
    public static final int QZ_KEY_HISTORY                  = 0xF150;
    public static final int QZ_KEY_ADDFAVORITE              = 0xF151;
    public static final int QZ_KEY_HOTLINKS                 = 0xF152;
    public static final int QZ_KEY_BRIGHTNESSADJUST         = 0xF153;
    public static final int QZ_KEY_FINANCE                  = 0xF154;
    public static final int QZ_KEY_COMMUNITY                = 0xF155;
    public static final int QZ_KEY_BACKFORWARD              = 0xF156;
    public static final int QZ_KEY_APPLICATIONLEFT          = 0xF157;
    public static final int QZ_KEY_APPLICATIONRIGHT         = 0xF158;
    public static final int QZ_KEY_BOOK                     = 0xF159;
    public static final int QZ_KEY_CD                       = 0xF15A;
    public static final int QZ_KEY_CALCULATOR               = 0xF15B;
    public static final int QZ_KEY_TODOLIST                 = 0xF15C;
    public static final int QZ_KEY_CLEARGRAB                = 0xF15D;
    public static final int QZ_KEY_CLOSE                    = 0xF15E;
    public static final int QZ_KEY_COPY                     = 0xF15F;
    public static final int QZ_KEY_CUT                      = 0xF160;
    public static final int QZ_KEY_DISPLAY                  = 0xF161;
    public static final int QZ_KEY_DOS                      = 0xF162;
    public static final int QZ_KEY_DOCUMENTS                = 0xF163;
    public static final int QZ_KEY_EXCEL                    = 0xF164;
    public static final int QZ_KEY_EXPLORER                 = 0xF165;
    public static final int QZ_KEY_GAME                     = 0xF166;
    public static final int QZ_KEY_GO                       = 0xF167;
    public static final int QZ_KEY_ITOUCH                   = 0xF168;
    public static final int QZ_KEY_LOGOFF                   = 0xF169;
    public static final int QZ_KEY_MARKET                   = 0xF16A;
    public static final int QZ_KEY_MEETING                  = 0xF16B;
    public static final int QZ_KEY_MENUKB                   = 0xF16C;
    public static final int QZ_KEY_MENUPB                   = 0xF16D;
    public static final int QZ_KEY_MYSITES                  = 0xF16E;
    public static final int QZ_KEY_NEWS                     = 0xF16F;
    public static final int QZ_KEY_OFFICEHOME               = 0xF170;
    public static final int QZ_KEY_OPTION                   = 0xF171;
    public static final int QZ_KEY_PASTE                    = 0xF172;
    public static final int QZ_KEY_PHONE                    = 0xF173;
    public static final int QZ_KEY_CALENDAR                 = 0xF174;
    public static final int QZ_KEY_REPLY                    = 0xF175;
    public static final int QZ_KEY_RELOAD                   = 0xF176;
    public static final int QZ_KEY_ROTATEWINDOWS            = 0xF177;
    public static final int QZ_KEY_ROTATIONPB               = 0xF178;
    public static final int QZ_KEY_ROTATIONKB               = 0xF179;
    public static final int QZ_KEY_SAVE                     = 0xF17A;
    public static final int QZ_KEY_SEND                     = 0xF17B;
    public static final int QZ_KEY_SPELL                    = 0xF17C;
    public static final int QZ_KEY_SPLITSCREEN              = 0xF17D;
    public static final int QZ_KEY_SUPPORT                  = 0xF17E;
    public static final int QZ_KEY_TASKPANE                 = 0xF17F;
    public static final int QZ_KEY_TERMINAL                 = 0xF180;
    public static final int QZ_KEY_TOOLS                    = 0xF181;
    public static final int QZ_KEY_TRAVEL                   = 0xF182;
    public static final int QZ_KEY_VIDEO                    = 0xF183;
    public static final int QZ_KEY_WORD                     = 0xF184;
    public static final int QZ_KEY_XFER                     = 0xF185;
    public static final int QZ_KEY_ZOOMIN                   = 0xF186;
    public static final int QZ_KEY_ZOOMOUT                  = 0xF187;
    public static final int QZ_KEY_AWAY                     = 0xF188;
    public static final int QZ_KEY_MESSENGER                = 0xF189;
    public static final int QZ_KEY_WEBCAM                   = 0xF18A;
    public static final int QZ_KEY_MAILFORWARD              = 0xF18B;
    public static final int QZ_KEY_PICTURES                 = 0xF18C;
    public static final int QZ_KEY_MUSIC                    = 0xF18D;
    public static final int QZ_KEY_BATTERY                  = 0xF18E;
    public static final int QZ_KEY_BLUETOOTH                = 0xF18F;
    public static final int QZ_KEY_WLAN                     = 0xF190;
    public static final int QZ_KEY_UWB                      = 0xF191;
    public static final int QZ_KEY_AUDIOFORWARD             = 0xF192;
    public static final int QZ_KEY_AUDIOREPEAT              = 0xF193;
    public static final int QZ_KEY_AUDIORANDOMPLAY          = 0xF194;
    public static final int QZ_KEY_SUBTITLE                 = 0xF195;
    public static final int QZ_KEY_AUDIOCYCLETRACK          = 0xF196;
    public static final int QZ_KEY_TIME                     = 0xF197;
    public static final int QZ_KEY_HIBERNATE                = 0xF198;
    public static final int QZ_KEY_VIEW                     = 0xF199;
    public static final int QZ_KEY_TOPMENU                  = 0xF19A;
    public static final int QZ_KEY_POWERDOWN                = 0xF19B;
    public static final int QZ_KEY_SUSPEND                  = 0xF19C;
    public static final int QZ_KEY_CONTRASTADJUST           = 0xF19D;
    /**
     * This name ends the run of media and application keys that starts at 0xF11D. The phone,
     * camera and context keys continue straight on at 0xF19F.
     */
    public static final int QZ_KEY_MEDIA_LAST               = 0xF19E;

    public static final int QZ_KEY_CALL                     = 0xF19F;
    public static final int QZ_KEY_CAMERA                   = 0xF1A0;
    public static final int QZ_KEY_CAMERAFOCUS              = 0xF1A1;
    public static final int QZ_KEY_CONTEXT1                 = 0xF1A2;
    public static final int QZ_KEY_CONTEXT2                 = 0xF1A3;
    public static final int QZ_KEY_CONTEXT3                 = 0xF1A4;
    public static final int QZ_KEY_CONTEXT4                 = 0xF1A5;
    /**
     * PROG_RED, PROG_GREEN, PROG_YELLOW and PROG_BLUE reuse the codes of CONTEXT1 to CONTEXT4 in
     * that order (0xF1A2 to 0xF1A5), so RED equals CONTEXT1. A switch can list only one name from
     * each pair, and a received code cannot show which name was meant.
     */
    public static final int QZ_KEY_PROG_RED                 = 0xF1A2;
    public static final int QZ_KEY_PROG_GREEN               = 0xF1A3;
    public static final int QZ_KEY_PROG_YELLOW              = 0xF1A4;
    public static final int QZ_KEY_PROG_BLUE                = 0xF1A5;
    public static final int QZ_KEY_FLIP                     = 0xF1A6;
    public static final int QZ_KEY_HANGUP                   = 0xF1A7;
    public static final int QZ_KEY_NO                       = 0xF1A8;
    public static final int QZ_KEY_SELECT                   = 0xF1A9;
    public static final int QZ_KEY_YES                      = 0xF1AA;
    public static final int QZ_KEY_TOGGLECALLHANGUP         = 0xF1AB;
    public static final int QZ_KEY_VOICEDIAL                = 0xF1AC;
    public static final int QZ_KEY_LASTNUMBERREDIAL         = 0xF1AD;
    public static final int QZ_KEY_EXECUTE                  = 0xF1AE;
    public static final int QZ_KEY_PRINTER                  = 0xF1AF;
    public static final int QZ_KEY_SLEEP                    = 0xF1B0;
    public static final int QZ_KEY_ZOOM                     = 0xF1B1;
    public static final int QZ_KEY_FLICKLEFT                = 0xF1B2;
    public static final int QZ_KEY_FLICKRIGHT               = 0xF1B3;
    public static final int QZ_KEY_FLICKUP                  = 0xF1B4;
    public static final int QZ_KEY_FLICKDOWN                = 0xF1B5;

    public static final int QZ_KEY_MEDIA_START              = 0xF1B6;
    public static final int QZ_KEY_MEDIA_LOOP_ON            = 0xF1B7;
    public static final int QZ_KEY_MEDIA_LOOP_OFF           = 0xF1B8;
    public static final int QZ_KEY_MEDIA_LOOP_TOGGLE        = 0xF1B9;
    /**
     * Completes the mute set started by VOLUMEMUTE at 0xF120, with TOGGLE right after at 0xF1BB.
     */
    public static final int QZ_KEY_VOLUME_MUTE_OFF          = 0xF1BA;
    public static final int QZ_KEY_VOLUME_MUTE_TOGGLE       = 0xF1BB;
    public static final int QZ_KEY_MEDIA_SKIP_BACK          = 0xF1BC;
    public static final int QZ_KEY_MEDIA_SKIP_FWD           = 0xF1BD;
    public static final int QZ_KEY_APP_HOME                 = 0xF1BE;
    public static final int QZ_KEY_APP_RECENT               = 0xF1BF;

    /**
     * A separate block starting at 0xFF00, well after the last code in the 0xF1xx run (0xF1BF).
     * These codes lie in the Unicode halfwidth and fullwidth forms block (U+FF00 to U+FFEF), not
     * the Private Use Area, and their names describe client actions such as virtual keyboard,
     * shutdown, app transfer and video toggles rather than physical keys.
     */
    public static final int QZ_KEY_VIRTUAL_KBD_SHOW         = 0xFF00;
    public static final int QZ_KEY_VIRTUAL_KBD_HIDE         = 0xFF01;
    public static final int QZ_KEY_VIRTUAL_KBD_MOVE         = 0xFF02;
    public static final int QZ_KEY_SHUTDOWN                 = 0xFF03;
    public static final int QZ_KEY_REMOTE_LAUNCH_ENABLE     = 0xFF04;
    public static final int QZ_KEY_REMOTE_LAUNCH_DISABLE    = 0xFF05;
    public static final int QZ_KEY_REMOTE_LAUNCH_TOGGLE     = 0xFF06;
    public static final int QZ_KEY_VIRTUAL_KBD_TOGGLE       = 0xFF07;
    public static final int QZ_KEY_VIRTUAL_KBD_AVAILABLE1   = 0xFF08;
    public static final int QZ_KEY_VIRTUAL_KBD_AVAILABLE2   = 0xFF09;
    public static final int QZ_KEY_TOGGLE_VIDEO_444         = 0xFF0A;
    public static final int QZ_KEY_TOGGLE_VIDEO_FPS         = 0xFF0B;
    public static final int QZ_KEY_TOGGLE_VIDEO_ALPHA       = 0xFF0C;
    public static final int QZ_KEY_TOGGLE_VIDEO_HQ          = 0xFF0D;
    public static final int QZ_KEY_DISPLAY_NERD_BOX         = 0xFF0E;
    public static final int QZ_KEY_TRANSFER_APP             = 0xFF0F;
    public static final int QZ_KEY_TRANSFER_APP_TO_DESKTOP  = 0xFF10;
    public static final int QZ_KEY_TRANSFER_APP_TO_PHONE    = 0xFF11;
    public static final int QZ_KEY_TRANSFER_APP_TO_TV       = 0xFF12;
    public static final int QZ_KEY_DEVICE_DISCONNECT        = 0xFF13;
    public static final int QZ_KEY_TOGGLE_CURSOR            = 0xFF14;
    public static final int QZ_KEY_MOUSE_LOCK               = 0xFF15;
    public static final int QZ_KEY_VIRTUAL_KBD_MOVE_APP     = 0xFF16;
    public static final int QZ_KEY_UNDO                     = 0xFF17;
    public static final int QZ_KEY_PROPS                    = 0xFF18;
    public static final int QZ_KEY_SCALE                    = 0xFF19;
    /**
     * The run jumps here: 0xFF1A through 0xFF1F have no name, and NUMPAD_COMMA (0xFF20) is seven
     * above SCALE (0xFF19).
     */
    public static final int QZ_KEY_NUMPAD_COMMA             = 0xFF20;
    /**
     * A different code from QZ_KEY_SHUTDOWN (0xFF03), so a check for one does not match the other.
     */
    public static final int QZ_KEY_SHUTDOWN_REASON          = 0xFF21;

    /**
     * Private and empty, so no code outside this class can create an instance. Every member is
     * static, so an instance would carry nothing.
     */
    private QzClientConstants() {}
}
