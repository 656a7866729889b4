package com.qualatec.headportrait;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
