package com.veltevio.ztk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltevio.mk.zhangeyujian.xixili";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xixili_zgyj";
  public static final int VERSION_CODE = 10013;
  public static final String VERSION_NAME = "1.00.13";
  public static final boolean NEED_LOAD_ACTIVITY = false;
}
