package com.norsano.camerastream;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adUnitId = 0x7f010001;
        public static final int cameraBearing = 0x7f010003;
        public static final int cameraTargetLat = 0x7f010004;
        public static final int cameraTargetLng = 0x7f010005;
        public static final int cameraTilt = 0x7f010006;
        public static final int cameraZoom = 0x7f010007;
        public static final int mapType = 0x7f010002;
        public static final int uiCompass = 0x7f010008;
        public static final int uiRotateGestures = 0x7f010009;
        public static final int uiScrollGestures = 0x7f01000a;
        public static final int uiTiltGestures = 0x7f01000b;
        public static final int uiZoomControls = 0x7f01000c;
        public static final int uiZoomGestures = 0x7f01000d;
        public static final int useViewLifecycle = 0x7f01000e;
        public static final int zOrderOnTop = 0x7f01000f;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f040000;
        public static final int common_signin_btn_dark_text_default = 0x7f040001;
        public static final int common_signin_btn_dark_text_disabled = 0x7f040002;
        public static final int common_signin_btn_dark_text_focused = 0x7f040003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f040004;
        public static final int common_signin_btn_default_background = 0x7f040005;
        public static final int common_signin_btn_light_text_default = 0x7f040006;
        public static final int common_signin_btn_light_text_disabled = 0x7f040007;
        public static final int common_signin_btn_light_text_focused = 0x7f040008;
        public static final int common_signin_btn_light_text_pressed = 0x7f040009;
        public static final int common_signin_btn_text_dark = 0x7f04000a;
        public static final int common_signin_btn_text_light = 0x7f04000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int arrow = 0x7f020000;
        public static final int common_signin_btn_icon_dark = 0x7f020001;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020004;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020005;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020006;
        public static final int common_signin_btn_icon_focus_light = 0x7f020007;
        public static final int common_signin_btn_icon_light = 0x7f020008;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020009;
        public static final int common_signin_btn_icon_normal_light = 0x7f02000a;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000b;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000c;
        public static final int common_signin_btn_text_dark = 0x7f02000d;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020010;
        public static final int common_signin_btn_text_disabled_light = 0x7f020011;
        public static final int common_signin_btn_text_focus_dark = 0x7f020012;
        public static final int common_signin_btn_text_focus_light = 0x7f020013;
        public static final int common_signin_btn_text_light = 0x7f020014;
        public static final int common_signin_btn_text_normal_dark = 0x7f020015;
        public static final int common_signin_btn_text_normal_light = 0x7f020016;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020017;
        public static final int common_signin_btn_text_pressed_light = 0x7f020018;
        public static final int ic_launcher = 0x7f020019;
        public static final int ic_plusone_medium_off_client = 0x7f02001a;
        public static final int ic_plusone_small_off_client = 0x7f02001b;
        public static final int ic_plusone_standard_off_client = 0x7f02001c;
        public static final int ic_plusone_tall_off_client = 0x7f02001d;
        public static final int shop_amazon_appstore = 0x7f02001e;
        public static final int shop_apple_appstore = 0x7f02001f;
        public static final int shop_direct_download = 0x7f020020;
        public static final int shop_googleplay = 0x7f020021;
        public static final int shop_windows_store = 0x7f020022;
    }
    public static final class id {
        public static final int ImageProgressIcon = 0x7f050016;
        public static final int adView = 0x7f050026;
        public static final int appName = 0x7f050017;
        public static final int appOS = 0x7f050018;
        public static final int bottomLine = 0x7f050019;
        public static final int container = 0x7f05000d;
        public static final int editTextPassword = 0x7f050011;
        public static final int editTextUsername = 0x7f050010;
        public static final int hybrid = 0x7f050004;
        public static final int imageViewPreview = 0x7f050015;
        public static final int linearLayoutAuth = 0x7f05001d;
        public static final int linearLayoutCamera = 0x7f050020;
        public static final int linearLayoutFeedback = 0x7f05000b;
        public static final int linearLayoutFlash = 0x7f05001e;
        public static final int linearLayoutMoreApps = 0x7f050009;
        public static final int linearLayoutPort = 0x7f05001b;
        public static final int linearLayoutRate = 0x7f050008;
        public static final int linearLayoutShortcut = 0x7f05000a;
        public static final int none = 0x7f050000;
        public static final int normal = 0x7f050001;
        public static final int pager = 0x7f05000f;
        public static final int previewFrameLayout = 0x7f050023;
        public static final int private_streams_fragment = 0x7f05001a;
        public static final int public_streams_fragment = 0x7f050005;
        public static final int radioBack = 0x7f050012;
        public static final int radioFront = 0x7f050013;
        public static final int satellite = 0x7f050002;
        public static final int scrollView = 0x7f050006;
        public static final int section_label = 0x7f050014;
        public static final int stream_fragment = 0x7f050022;
        public static final int tableLayout = 0x7f050007;
        public static final int terrain = 0x7f050003;
        public static final int textViewCameraValue = 0x7f050021;
        public static final int textViewFlashValue = 0x7f05001f;
        public static final int textViewPort = 0x7f05001c;
        public static final int texture_view = 0x7f050024;
        public static final int urlTextView = 0x7f050025;
        public static final int versionTextView = 0x7f05000c;
        public static final int webView = 0x7f05000e;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f070000;
    }
    public static final class layout {
        public static final int about_fragment = 0x7f030000;
        public static final int activity_feedback = 0x7f030001;
        public static final int activity_main = 0x7f030002;
        public static final int auth_dialog = 0x7f030003;
        public static final int camera_dialog = 0x7f030004;
        public static final int fragment_main = 0x7f030005;
        public static final int more_apps_row = 0x7f030006;
        public static final int settings_fragment = 0x7f030007;
        public static final int stream_fragment = 0x7f030008;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int auth_client_needs_enabling_title = 0x7f080001;
        public static final int auth_client_needs_installation_title = 0x7f080002;
        public static final int auth_client_needs_update_title = 0x7f080003;
        public static final int auth_client_play_services_err_notification_msg = 0x7f080004;
        public static final int auth_client_requested_by_msg = 0x7f080005;
        public static final int auth_client_using_bad_version_title = 0x7f080006;
        public static final int common_google_play_services_enable_button = 0x7f080007;
        public static final int common_google_play_services_enable_text = 0x7f080008;
        public static final int common_google_play_services_enable_title = 0x7f080009;
        public static final int common_google_play_services_install_button = 0x7f08000a;
        public static final int common_google_play_services_install_text_phone = 0x7f08000b;
        public static final int common_google_play_services_install_text_tablet = 0x7f08000c;
        public static final int common_google_play_services_install_title = 0x7f08000d;
        public static final int common_google_play_services_invalid_account_text = 0x7f08000e;
        public static final int common_google_play_services_invalid_account_title = 0x7f08000f;
        public static final int common_google_play_services_network_error_text = 0x7f080010;
        public static final int common_google_play_services_network_error_title = 0x7f080011;
        public static final int common_google_play_services_unknown_issue = 0x7f080012;
        public static final int common_google_play_services_unsupported_date_text = 0x7f080013;
        public static final int common_google_play_services_unsupported_text = 0x7f080014;
        public static final int common_google_play_services_unsupported_title = 0x7f080015;
        public static final int common_google_play_services_update_button = 0x7f080016;
        public static final int common_google_play_services_update_text = 0x7f080017;
        public static final int common_google_play_services_update_title = 0x7f080018;
        public static final int common_signin_button_text = 0x7f080019;
        public static final int common_signin_button_text_long = 0x7f08001a;
        public static final int connection_done = 0x7f08001b;
        public static final int connection_message = 0x7f08001c;
        public static final int connection_title = 0x7f08001d;
        public static final int dialog_auth_cancel = 0x7f08001e;
        public static final int dialog_auth_ok = 0x7f08001f;
        public static final int dialog_auth_password = 0x7f080020;
        public static final int dialog_auth_reset = 0x7f080021;
        public static final int dialog_auth_title = 0x7f080022;
        public static final int dialog_auth_username = 0x7f080023;
        public static final int dialog_port_cancel = 0x7f080024;
        public static final int dialog_port_ok = 0x7f080025;
        public static final int dialog_port_title = 0x7f080026;
        public static final int exit_message = 0x7f080027;
        public static final int exit_no = 0x7f080028;
        public static final int exit_title = 0x7f080029;
        public static final int exit_yes = 0x7f08002a;
        public static final int more_apps_direct_download = 0x7f08002b;
        public static final int more_apps_exit = 0x7f08002c;
        public static final int more_apps_for = 0x7f08002d;
        public static final int more_apps_never_remind = 0x7f08002e;
        public static final int more_apps_title = 0x7f08002f;
        public static final int rate_cancel = 0x7f080030;
        public static final int rate_message = 0x7f080031;
        public static final int rate_no = 0x7f080032;
        public static final int rate_ok = 0x7f080033;
        public static final int rate_title = 0x7f080034;
        public static final int title_activity_feedback = 0x7f080035;
        public static final int title_section_about = 0x7f080036;
        public static final int title_section_settings = 0x7f080037;
        public static final int title_section_stream = 0x7f080038;
        public static final int title_settings_auth = 0x7f080039;
        public static final int title_settings_auth_info = 0x7f08003a;
        public static final int title_settings_camera = 0x7f08003b;
        public static final int title_settings_camera_back = 0x7f08003c;
        public static final int title_settings_camera_front = 0x7f08003d;
        public static final int title_settings_flash = 0x7f08003e;
        public static final int title_settings_flash_off = 0x7f08003f;
        public static final int title_settings_flash_on = 0x7f080040;
        public static final int title_settings_more_apps = 0x7f080041;
        public static final int title_settings_rate = 0x7f080042;
        public static final int title_settings_shortcut = 0x7f080043;
        public static final int title_settings_version = 0x7f080044;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090000;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f };
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
