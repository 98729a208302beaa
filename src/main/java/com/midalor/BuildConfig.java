package com.midalor;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
