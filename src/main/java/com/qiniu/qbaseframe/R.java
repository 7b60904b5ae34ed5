package com.qiniu.qbaseframe;

public final class R {
  private R() {
  }

  public static final class id {
    private id() {
    }

    public static final int pbProgressBar = 2131231080;

    public static final int tvTip = 2131231261;
  }

  public static final class layout {
    private layout() {
    }

    public static final int default_loadmore_view = 2131427362;
  }

  public static final class string {
    private string() {
    }

    public static final int empty_tip_str = 2131755111;

    public static final int no_more_tips = 2131755292;
  }

  public static final class style {
    private style() {
    }

    public static final int dialogFullScreen = 2131821663;
  }
}
