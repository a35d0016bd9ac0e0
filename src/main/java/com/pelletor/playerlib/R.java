package com.pelletor.playerlib;

public final class R {
    private R() {}

    public static final class color {
        public static final int   black                                 = 2131099655;
        public static final int   notification_action_color_filter      = 2131099687;
        public static final int   notification_icon_bg_color            = 2131099688;
        public static final int   splashback                            = 2131099716;
        public static final int   yellow                                = 2131099727;

        private color() {}
    }

    public static final class dimen {
        public static final int   compat_button_inset_horizontal_material       = 2131165198;
        public static final int   compat_button_inset_vertical_material         = 2131165199;
        public static final int   compat_button_padding_horizontal_material     = 2131165200;
        public static final int   compat_button_padding_vertical_material       = 2131165201;
        public static final int   compat_control_corner_material                = 2131165202;
        public static final int   notification_action_icon_size                 = 2131165242;
        public static final int   notification_action_text_size                 = 2131165243;
        public static final int   notification_big_circle_margin                = 2131165244;
        public static final int   notification_content_margin_start             = 2131165245;
        public static final int   notification_large_icon_height                = 2131165250;
        public static final int   notification_large_icon_width                 = 2131165251;
        public static final int   notification_main_column_padding_top          = 2131165252;
        public static final int   notification_media_narrow_margin              = 2131165253;
        public static final int   notification_right_icon_size                  = 2131165254;
        public static final int   notification_right_side_padding_top           = 2131165255;
        public static final int   notification_small_icon_background_padding    = 2131165256;
        public static final int   notification_small_icon_size_as_large         = 2131165257;
        public static final int   notification_subtext_size                     = 2131165258;
        public static final int   notification_top_pad                          = 2131165259;
        public static final int   notification_top_pad_large_text               = 2131165260;

        private dimen() {}
    }

    public static final class drawable {
        public static final int   ic_settings_black_24dp                = 2131230756;
        public static final int   icon                                  = 2131230760;
        public static final int   launch_screen                         = 2131230764;
        public static final int   launchimage                           = 2131230765;
        public static final int   mini_message_icon                     = 2131230773;
        public static final int   notification_action_background        = 2131230774;
        public static final int   notification_bg                       = 2131230775;
        public static final int   notification_bg_low                   = 2131230776;
        public static final int   notification_bg_low_normal            = 2131230777;
        public static final int   notification_bg_low_pressed           = 2131230778;
        public static final int   notification_bg_normal                = 2131230779;
        public static final int   notification_bg_normal_pressed        = 2131230780;
        public static final int   notification_icon_background          = 2131230782;
        public static final int   notification_template_icon_bg         = 2131230783;
        public static final int   notification_template_icon_low_bg     = 2131230784;
        public static final int   notification_tile_bg                  = 2131230785;
        public static final int   notify_panel_notification_icon_bg     = 2131230786;

        private drawable() {}
    }

    public static final class id {
        public static final int   action_container              = 2131361825;
        public static final int   action_divider                = 2131361826;
        public static final int   action_enable_hw_decode       = 2131361827;
        public static final int   action_image                  = 2131361828;
        public static final int   action_text                   = 2131361829;
        public static final int   actions                       = 2131361830;
        public static final int   async                         = 2131361933;
        public static final int   blocking                      = 2131361949;
        public static final int   buttonAllOff                  = 2131361955;
        public static final int   buttonAllOn                   = 2131361956;
        public static final int   buttonDone                    = 2131361957;
        public static final int   chronometer                   = 2131361960;
        public static final int   forever                       = 2131361976;
        public static final int   icon                          = 2131361982;
        public static final int   icon_group                    = 2131361983;
        public static final int   imageViewIcon                 = 2131361984;
        public static final int   info                          = 2131361985;
        public static final int   italic                        = 2131361988;
        public static final int   line1                         = 2131361993;
        public static final int   line3                         = 2131361994;
        public static final int   linearLayoutIcon              = 2131361995;
        public static final int   linearLayoutIconAll           = 2131361996;
        public static final int   normal                        = 2131362014;
        public static final int   notification_background       = 2131362015;
        public static final int   notification_main_column      = 2131362016;
        public static final int   notification_main_column_container    = 2131362017;
        public static final int   right_icon                    = 2131362034;
        public static final int   right_side                    = 2131362035;
        public static final int   text                          = 2131362064;
        public static final int   text2                         = 2131362065;
        public static final int   textView1                     = 2131362066;
        public static final int   textView10                    = 2131362067;
        public static final int   textView11                    = 2131362068;
        public static final int   textView2                     = 2131362069;
        public static final int   textView3                     = 2131362070;
        public static final int   textView4                     = 2131362071;
        public static final int   textView5                     = 2131362072;
        public static final int   textView6                     = 2131362073;
        public static final int   textView7                     = 2131362074;
        public static final int   textView8                     = 2131362075;
        public static final int   textView9                     = 2131362076;
        public static final int   textViewIconLabel             = 2131362077;
        public static final int   textViewIconLabelForAndroid8  = 2131362078;
        public static final int   time                          = 2131362079;
        public static final int   title                         = 2131362080;
        public static final int   toggleDisplayRects            = 2131362081;
        public static final int   toggleDisplayStats            = 2131362082;
        public static final int   toggleDrawKeyTime             = 2131362083;
        public static final int   toggleMoveOnUp                = 2131362084;
        public static final int   togglePrintDecode             = 2131362085;
        public static final int   togglePrintKeys               = 2131362086;
        public static final int   togglePrintMoves              = 2131362087;
        public static final int   togglePrintPackets            = 2131362088;
        public static final int   togglePrintReports            = 2131362089;
        public static final int   togglePrintTaps               = 2131362090;
        public static final int   toggleSpaceOnDown             = 2131362091;

        private id() {}
    }

    public static final class integer {
        public static final int   status_bar_notification_info_maxnum   = 2131427350;

        private integer() {}
    }

    public static final class layout {
        public static final int   debugflags                            = 2131492867;
        public static final int   notification_action                   = 2131492872;
        public static final int   notification_action_tombstone         = 2131492873;
        public static final int   notification_template_custom_big      = 2131492874;
        public static final int   notification_template_icon_group      = 2131492875;
        public static final int   notification_template_part_chronometer = 2131492876;
        public static final int   notification_template_part_time        = 2131492877;
        public static final int   nzplayeractivityicon                  = 2131492893;

        private layout() {}
    }

    public static final class array {
        public static final int   device_types                  = 2130903040;
        public static final int   server_cursors                = 2130903041;

        private array() {}
    }

    public static final class string {
        public static final int   device_type_desktop = 2131755025;
        public static final int   device_type_goggles = 2131755026;
        public static final int   device_type_phone = 2131755027;
        public static final int   device_type_tablet = 2131755028;
        public static final int   device_type_tv                        = 2131755029;
        public static final int   intent_msg_action                     = 2131755032;
        public static final int   json_data_consolidation_key           = 2131755034;
        public static final int   json_data_msg_key                     = 2131755035;
        public static final int   json_data_time_key                    = 2131755036;
        public static final int   notify_intent                         = 2131755092;
        public static final int   notify_parameter                      = 2131755093;
        public static final int   permission_reason_camera              = 2131755104;
        public static final int   permission_reason_contacts            = 2131755105;
        public static final int   permission_reason_location            = 2131755106;
        public static final int   permission_reason_music               = 2131755107;
        public static final int   permission_reason_other_allow         = 2131755108;
        public static final int   permission_reason_other_toopen        = 2131755109;
        public static final int   permission_reason_photo               = 2131755110;
        public static final int   permission_reason_read_extstorage     = 2131755111;
        public static final int   permission_reason_read_sms            = 2131755112;
        public static final int   permission_reason_receive_sms         = 2131755113;
        public static final int   permission_reason_recordaudio         = 2131755114;
        public static final int   permission_reason_video               = 2131755115;
        public static final int   permission_reason_write_extstorage    = 2131755116;
        public static final int   permission_request_camera             = 2131755117;
        public static final int   permission_request_contacts           = 2131755118;
        public static final int   permission_request_location           = 2131755119;
        public static final int   permission_request_music              = 2131755120;
        public static final int   permission_request_other              = 2131755121;
        public static final int   permission_request_photo              = 2131755122;
        public static final int   permission_request_read_extstorage    = 2131755123;
        public static final int   permission_request_read_sms           = 2131755124;
        public static final int   permission_request_receive_sms        = 2131755125;
        public static final int   permission_request_recordaudio        = 2131755126;
        public static final int   permission_request_video              = 2131755127;
        public static final int   permission_request_write_extstorage   = 2131755128;
        public static final int   pick_device_type                      = 2131755129;
        public static final int   status_bar_notification_info_overflow = 2131755146;

        private string() {}
    }

    public static final class mipmap {
        public static final int   deli                          = 2131623936;
        public static final int   music                         = 2131623937;
        public static final int   shop                          = 2131623938;
        public static final int   starbucks                     = 2131623939;
        public static final int   trashdash                     = 2131623940;
        public static final int   walmart                       = 2131623941;

        private mipmap() {}
    }

    public static final class menu {
        public static final int   server_connectivity_actions   = 2131558400;

        private menu() {}
    }

    public static final class raw {
        public static final int   hw_decoder_priming_test_h264  = 2131689472;
        public static final int   hw_decoder_priming_test_idx   = 2131689473;

        private raw() {}
    }

    public static final class style {
        public static final int   SplashLauncher                        = 2131820556;
        public static final int   TextAppearance_Compat_Notification    = 2131820557;
        public static final int   TextAppearance_Compat_Notification_Info = 2131820558;
        public static final int   TextAppearance_Compat_Notification_Line2 = 2131820559;
        public static final int   TextAppearance_Compat_Notification_Time = 2131820560;
        public static final int   TextAppearance_Compat_Notification_Title = 2131820561;
        public static final int   Widget_Compat_NotificationActionContainer = 2131820563;
        public static final int   Widget_Compat_NotificationActionText   = 2131820564;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily                            = {2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591};
        public static final int   FontFamily_fontProviderAuthority      = 0;
        public static final int   FontFamily_fontProviderCerts          = 1;
        public static final int   FontFamily_fontProviderFetchStrategy  = 2;
        public static final int   FontFamily_fontProviderFetchTimeout   = 3;
        public static final int   FontFamily_fontProviderPackage        = 4;
        public static final int   FontFamily_fontProviderQuery          = 5;
        public static final int   FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamilyFont                        = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968584, 2130968592, 2130968593, 2130968594, 2130968651};
        public static final int   FontFamilyFont_android_font           = 0;
        public static final int   FontFamilyFont_android_fontStyle      = 2;
        public static final int   FontFamilyFont_android_fontVariationSettings = 4;
        public static final int   FontFamilyFont_android_fontWeight     = 1;
        public static final int   FontFamilyFont_android_ttcIndex       = 3;
        public static final int   FontFamilyFont_font                   = 5;
        public static final int   FontFamilyFont_fontStyle              = 6;
        public static final int   FontFamilyFont_fontVariationSettings  = 7;
        public static final int   FontFamilyFont_fontWeight             = 8;
        public static final int   FontFamilyFont_ttcIndex               = 9;

        private styleable() {}
    }

    public static final class attr {
        public static final int   font                          = 2130968584;
        public static final int   fontProviderAuthority         = 2130968585;
        public static final int   fontProviderCerts             = 2130968586;
        public static final int   fontProviderFetchStrategy     = 2130968587;
        public static final int   fontProviderFetchTimeout      = 2130968588;
        public static final int   fontProviderPackage           = 2130968589;
        public static final int   fontProviderQuery             = 2130968590;
        public static final int   fontStyle                     = 2130968592;
        public static final int   fontWeight                    = 2130968594;

        private attr() {}
    }
}
