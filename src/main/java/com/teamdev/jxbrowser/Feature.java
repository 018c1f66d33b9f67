package com.teamdev.jxbrowser;

/**
 * What a browser may be allowed to download and run.
 */
public enum Feature {
  DOWNLOAD_IMAGES,
  JAVASCRIPT,
  PLUGINS
}
