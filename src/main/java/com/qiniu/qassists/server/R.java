package com.qiniu.qassists.server;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static final int accessibility_config = 0x7f130000;
  }

  public static final class string {
    private string() {}

    public static final int accessibility_desc = 0x7f10001c;
    public static final int accessibility_name = 0x7f10001d;
  }
}
