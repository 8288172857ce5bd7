package com.Dalvanix.Tech.EditVideoCutVideoDownload;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
