package ru.mivimex.air.extension.huawei;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "ru.mivimex.air.extension.huawei";
  public static final String BUILD_TYPE = "debug";
}
