package com.qiniu.upd.base;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int bottomOffset = 2130903151;

    public static final int bottomShadowHeight = 2130903152;

    public static final int cardBackgroundColor = 2130903184;

    public static final int cornerRadius = 2130903348;

    public static final int elevation = 2130903419;

    public static final int elevationAffectShadowColor = 2130903420;

    public static final int elevationAffectShadowSize = 2130903421;

    public static final int fixedContentHeight = 2130903482;

    public static final int fixedContentWidth = 2130903483;

    public static final int leftBottomCornerRadius = 2130903686;

    public static final int leftOffset = 2130903687;

    public static final int leftShadowWidth = 2130903688;

    public static final int leftTopCornerRadius = 2130903689;

    public static final int rightBottomCornerRadius = 2130903903;

    public static final int rightOffset = 2130903904;

    public static final int rightShadowWidth = 2130903905;

    public static final int rightTopCornerRadius = 2130903906;

    public static final int shadowColor = 2130903923;

    public static final int shadowFluidShape = 2130903924;

    public static final int shadowSize = 2130903925;

    public static final int shadowStartAlpha = 2130903926;

    public static final int topOffset = 2130904146;

    public static final int topShadowHeight = 2130904147;

    public static final int tvComponentTag = 2130904172;

    public static final int xOffset = 2130904202;

    public static final int yOffset = 2130904203;
  }

  public static final class color {
    private color() {}

    public static final int black = 2131034147;

    public static final int blue = 2131034148;

    public static final int colorPrimary = 2131034165;

    public static final int colorPrimaryDark = 2131034166;

    public static final int page_background = 2131034849;

    public static final int purple_200 = 2131034858;

    public static final int purple_500 = 2131034859;

    public static final int purple_700 = 2131034860;

    public static final int teal_200 = 2131034877;

    public static final int teal_700 = 2131034878;

    public static final int white = 2131034883;
  }

  public static final class drawable {
    private drawable() {}

    public static final int drawable_loading = 2131165328;

    public static final int ic_empty = 2131165338;

    public static final int ic_empty_network = 2131165339;

    public static final int ic_nav_back_black = 2131165349;

    public static final int ic_nav_back_white = 2131165350;

    public static final int selector_btn_45radius_colorprimary = 2131165429;

    public static final int selector_checked_color_fa541cs_323233n = 2131165430;

    public static final int selector_color_ef4149s_969799n = 2131165431;

    public static final int selector_color_fa541cs_323233n = 2131165432;

    public static final int selector_color_sfa541c_n323233 = 2131165433;

    public static final int shape_20radius_f39651_fa6241 = 2131165434;

    public static final int shape_45radius_b6b7b9 = 2131165435;

    public static final int shape_45radius_eb8b44_eb4c2a = 2131165436;

    public static final int shape_45radius_f39651_fa6241 = 2131165437;

    public static final int shape_45radius_f6d2c8_f5decc = 2131165438;

    public static final int shape_4radius_f39651_fa6241 = 2131165440;

    public static final int shape_63a6fd_2480fc_32radius = 2131165441;

    public static final int shape_f7f8fa_4radius = 2131165443;

    public static final int shape_fef2d6_radius12 = 2131165444;

    public static final int shape_fff3f3_radius4 = 2131165446;

    public static final int shape_loading_progress = 2131165448;

    public static final int shape_q_bottom_line_tittle = 2131165450;

    public static final int shape_tip_dialog = 2131165452;

    public static final int shape_top14radius_ffffsolid = 2131165453;

    public static final int shape_white_16radius = 2131165454;

    public static final int shape_white_16radius_stroke_1primary = 2131165455;

    public static final int shape_white_4radius_1stroke_ebedf0 = 2131165456;

    public static final int shape_white_8radius = 2131165457;

    public static final int shape_white_ffede7radius = 2131165458;

    public static final int shape_white_top20radius = 2131165459;

    public static final int shape_white_top8radius = 2131165460;
  }

  public static final class id {
    private id() {}

    public static final int adsorption = 2131230792;

    public static final int agree = 2131230793;

    public static final int beta_btn = 2131230811;

    public static final int btnAction = 2131230818;

    public static final int btnCancel = 2131230821;

    public static final int btnConfirm = 2131230822;

    public static final int btnOk = 2131230828;

    public static final int btnOpen = 2131230829;

    public static final int btnShare = 2131230831;

    public static final int btnUpLoad = 2131230835;

    public static final int cardView = 2131230843;

    public static final int desc = 2131230884;

    public static final int dev_btn = 2131230890;

    public static final int disagree = 2131230897;

    public static final int empty_text = 2131230913;

    public static final int img = 2131230956;

    public static final int ivClose = 2131230965;

    public static final int linear = 2131230980;

    public static final int llContent = 2131230984;

    public static final int policy = 2131231085;

    public static final int release_btn = 2131231119;

    public static final int title = 2131231236;

    public static final int tvContent = 2131231253;

    public static final int tvDebugInfo = 2131231254;

    public static final int tvProcess = 2131231258;

    public static final int tvTip = 2131231261;

    public static final int tvTitle = 2131231262;

    public static final int tvVersion = 2131231266;

    public static final int vV = 2131231299;

    public static final int view4 = 2131231300;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_view_log = 2131427358;

    public static final int dialog_common_tip = 2131427380;

    public static final int dialog_loading = 2131427381;

    public static final int dialog_log_operate = 2131427382;

    public static final int dialog_plugin_apk_update = 2131427383;

    public static final int dialog_plugin_downloading = 2131427384;

    public static final int dialog_privacy_policy = 2131427385;

    public static final int env_switch_dialog = 2131427390;

    public static final int view_custom_empty = 2131427470;

    public static final int view_keepalive_floting = 2131427471;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int bg_mian_page_top = 2131558400;

    public static final int ic_close_dialog = 2131558407;

    public static final int ic_gold_coin = 2131558411;

    public static final int welfare_banner = 2131558426;
  }

  public static final class string {
    private string() {}

    public static final int cancel = 2131755101;

    public static final int confirm = 2131755108;

    public static final int empty_tip_str = 2131755111;

    public static final int net_error = 2131755291;

    public static final int no_more_tips = 2131755292;

    public static final int permlab_call_broadcast = 2131755316;

    public static final int plugin_apk_update_btn = 2131755317;

    public static final int plugin_apk_update_tip = 2131755318;

    public static final int plugin_apk_update_tittle = 2131755319;

    public static final int pp_agree = 2131755320;

    public static final int pp_desc = 2131755321;

    public static final int pp_disagree = 2131755322;

    public static final int pp_pls_read = 2131755323;

    public static final int pp_policy = 2131755324;

    public static final int pp_title = 2131755325;

    public static final int pp_title_in_footer = 2131755326;
  }

  public static final class style {
    private style() {}

    public static final int Theme_App = 2131821068;

    public static final int Theme_TranslucentTheme_back_status = 2131821174;

    public static final int Theme_TranslucentTheme_white_status = 2131821175;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] QCardView = {
      2130903151, 2130903152, 2130903184, 2130903348,
      2130903419, 2130903420, 2130903421, 2130903482,
      2130903483, 2130903686, 2130903687, 2130903688,
      2130903689, 2130903903, 2130903904, 2130903905,
      2130903906, 2130903923, 2130903924, 2130903925,
      2130903926, 2130904146, 2130904147, 2130904202,
      2130904203
    };

    public static final int QCardView_bottomOffset = 0;

    public static final int QCardView_bottomShadowHeight = 1;

    public static final int QCardView_cardBackgroundColor = 2;

    public static final int QCardView_cornerRadius = 3;

    public static final int QCardView_elevation = 4;

    public static final int QCardView_elevationAffectShadowColor = 5;

    public static final int QCardView_elevationAffectShadowSize = 6;

    public static final int QCardView_fixedContentHeight = 7;

    public static final int QCardView_fixedContentWidth = 8;

    public static final int QCardView_leftBottomCornerRadius = 9;

    public static final int QCardView_leftOffset = 10;

    public static final int QCardView_leftShadowWidth = 11;

    public static final int QCardView_leftTopCornerRadius = 12;

    public static final int QCardView_rightBottomCornerRadius = 13;

    public static final int QCardView_rightOffset = 14;

    public static final int QCardView_rightShadowWidth = 15;

    public static final int QCardView_rightTopCornerRadius = 16;

    public static final int QCardView_shadowColor = 17;

    public static final int QCardView_shadowFluidShape = 18;

    public static final int QCardView_shadowSize = 19;

    public static final int QCardView_shadowStartAlpha = 20;

    public static final int QCardView_topOffset = 21;

    public static final int QCardView_topShadowHeight = 22;

    public static final int QCardView_xOffset = 23;

    public static final int QCardView_yOffset = 24;

    public static final int[] QTVXmlTag = { 2130904172 };

    public static final int QTVXmlTag_tvComponentTag = 0;
  }
}
