package com.lorrevio;

public final class R {

  private R() {
  }

  public static final class array {

    public static int cast_expanded_controller_control_buttons = 0x7f030000;

    private array() {
    }
  }

  public static final class color {

    public static int background = 0x7f060022;

    public static int cta = 0x7f06006b;

    public static int ic_banner_background = 0x7f0600c7;

    public static int ic_launcher_background = 0x7f0600c8;

    public static int ui = 0x7f06031f;

    private color() {
    }
  }

  public static final class drawable {

    public static int background = 0x7f080058;

    public static int background_splash = 0x7f080059;

    public static int ic_action_arrow_back = 0x7f080103;

    public static int ic_action_forward_10 = 0x7f080104;

    public static int ic_action_rewind_10 = 0x7f080105;

    public static int ic_action_subtitles = 0x7f080106;

    public static int ic_banner = 0x7f080109;

    public static int ic_cast_white_24dp = 0x7f080110;

    public static int ic_cast_white_48dp = 0x7f080111;

    public static int ic_download = 0x7f080116;

    public static int ic_download_done = 0x7f080117;

    public static int ic_fullscreen = 0x7f080118;

    public static int ic_fullscreen_exit = 0x7f080119;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_alerttriangle = 0x7f08020f;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronleft = 0x7f080210;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_chevronright = 0x7f080211;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_close = 0x7f080212;

    public static int node_modules_reactnative_libraries_logbox_ui_logboximages_loader = 0x7f080213;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f080214;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f080215;

    public static int src_components_img_coverfallback = 0x7f08024d;

    private drawable() {
    }
  }

  public static final class integer {

    public static int react_native_dev_server_port = 0x7f0b003c;

    private integer() {
    }
  }

  public static final class mipmap {

    public static int ic_banner_foreground = 0x7f0f0000;

    public static int ic_launcher = 0x7f0f0001;

    public static int ic_launcher_adaptive_foreground = 0x7f0f0002;

    public static int ic_launcher_foreground = 0x7f0f0003;

    public static int ic_launcher_round = 0x7f0f0004;

    public static int ic_launcher_round_foreground = 0x7f0f0005;

    public static int splash_icon = 0x7f0f0006;

    private mipmap() {
    }
  }

  public static final class raw {

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f110001;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f110002;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f110003;

    private raw() {
    }
  }

  public static final class string {

    public static int app_name = 0x7f12001d;

    public static int default_web_client_id = 0x7f120088;

    public static int firebase_database_url = 0x7f1200c7;

    public static int gcm_defaultSenderId = 0x7f1200c8;

    public static int google_api_key = 0x7f1200c9;

    public static int google_app_id = 0x7f1200ca;

    public static int google_crash_reporting_api_key = 0x7f1200cb;

    public static int google_storage_bucket = 0x7f1200cc;

    public static int project_id = 0x7f120149;

    private string() {
    }
  }

  public static final class style {

    public static int AppTheme = 0x7f13000a;

    public static int CustomCastExpandedController = 0x7f130118;

    public static int SplashTheme = 0x7f1301a3;

    private style() {
    }
  }
}
