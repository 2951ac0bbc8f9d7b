package com.syroro.tiaowulan;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
