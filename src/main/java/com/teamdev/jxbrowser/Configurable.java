package com.teamdev.jxbrowser;

import java.awt.Font;
import java.util.Map;

/**
 * A browser's settings: its features, default font and zoom.
 */
public interface Configurable {

  void disableFeature(Feature feature);

  void enableFeature(Feature feature);

  Map<Feature, Boolean> getFeatures();

  void setFeatures(Map<Feature, Boolean> features);

  Font getDefaultFont();

  void setDefaultFont(Font font);

  /**
   * @return the zoom in percent
   */
  int getZoomValue();

  void setZoomValue(int zoom);
}
