package com.veltevio.ztk;

public final class R {
  private R() {}

  public static final class drawable {
    public static int bg = 2131165263;
    public static int bg_tile = 2131165264;
    public static int ryjq_icon_black_back = 2131165285;
    private drawable() {}
  }

  public static final class id {
    public static int activity_restart = 2131230778;
    public static int gp_game_rl_root = 2131230806;
    public static int gp_game_simple_webview_action_bar = 2131230807;
    public static int gp_game_title_bar_root = 2131230808;
    public static int gp_game_title_bar_unread_count = 2131230809;
    public static int imageView = 2131230817;
    public static int left_img = 2131230820;
    public static int left_text = 2131230821;
    public static int mid_title = 2131230827;
    public static int right_img = 2131230843;
    public static int right_img2 = 2131230844;
    public static int right_text = 2131230846;
    public static int root_layout = 2131230847;
    public static int title_bar_left_layout = 2131230896;
    public static int title_bar_right_layout = 2131230897;
    public static int tv_ok = 2131230901;
    public static int webview = 2131230911;
    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int activity_previewimage = 2131427357;
    public static int activity_restart = 2131427358;
    public static int fla_game_simple_webview = 2131427360;
    public static int fla_game_widget_titlebar = 2131427361;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558428;
    private string() {}
  }

  public static final class xml {
    public static int network_security_config = 2131755008;
    private xml() {}
  }
}
