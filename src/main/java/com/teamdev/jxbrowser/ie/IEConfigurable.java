/*
 * Maps the generic Feature switches onto flags of the IE browser's WebBrowser.Properties. Each
 * supported Feature has a FeatureToggle that sets one or more flags, and setFeature refreshes the
 * browser after every change it applies. Zoom is passed straight to the browser peer, while the
 * font accessors throw UnsupportedOperationException.
 */
package com.teamdev.jxbrowser.ie;

import com.jniwrapper.PlatformContext;
import com.jniwrapper.win32.ie.Browser;
import com.jniwrapper.win32.ie.WebBrowser;
import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.Feature;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class IEConfigurable implements Configurable {

  private final Browser browser;
  private final WebBrowser.Properties properties;

  private final Map<Feature, FeatureToggle> featureHandlers;

  IEConfigurable(IEBrowser ieBrowser) {
    browser = ieBrowser.getPeer();
    properties = browser.getProperties();

    // Refresh on setting all options
    properties.setRefreshRequired(false);

    featureHandlers = new HashMap<Feature, FeatureToggle>();
    featureHandlers.put(Feature.DOWNLOAD_IMAGES, new ImagesToggle());
    featureHandlers.put(Feature.JAVASCRIPT, new ScriptToggle());
    featureHandlers.put(Feature.PLUGINS, new PluginsToggle());

    // Java applets are disabled on 64-bit Windows
    if (PlatformContext.isWindows() && PlatformContext.isX64()) {
      properties.setAllowJavaApplets(false);
    }
  }

  public void disableFeature(Feature feature) {
    setFeature(feature, false);
  }

  public void enableFeature(Feature feature) {
    setFeature(feature, true);
  }

  public Map<Feature, Boolean> getFeatures() {
    Map<Feature, Boolean> map = new HashMap<Feature, Boolean>();
    map.put(Feature.DOWNLOAD_IMAGES, properties.isAllowImages());
    map.put(Feature.JAVASCRIPT, properties.isAllowScripts());
    // PLUGINS counts as enabled only when ActiveX download, ActiveX run and Java applets are all
    // allowed. After the 64-bit constructor step it therefore reads false until PLUGINS is enabled
    // again.
    map.put(Feature.PLUGINS, properties.isAllowRunActiveX()
        && properties.isAllowDownloadActiveX() && properties.isAllowJavaApplets());
    return map;
  }

  public void setFeatures(Map<Feature, Boolean> features) {
    // Each entry triggers its own refresh, so a map of three features refreshes three times; a
    // null value fails on unboxing.
    for (Feature feature : features.keySet()) {
      setFeature(feature, features.get(feature));
    }
  }

  public Font getDefaultFont() {
    throw new UnsupportedOperationException();
  }

  public void setDefaultFont(Font font) {
    throw new UnsupportedOperationException();
  }

  public int getZoomValue() {
    return browser.getZoomValue();
  }

  public void setZoomValue(int zoom) {
    // Both ends are inclusive: 10 and 1000 pass, while 9 and 1001 throw.
    if (zoom < 10 || zoom > 1000) {
      throw new IllegalArgumentException("Zoom value must be between 10 and 1000.");
    }
    browser.setZoomValue(zoom);
  }

  private void setFeature(Feature feature, boolean isEnabled) {
    // Features without a toggle are ignored and cause no refresh.
    if (featureHandlers.containsKey(feature)) {
      featureHandlers.get(feature).setEnabled(isEnabled);
      browser.refresh();
    }
  }

  private interface FeatureToggle {

    void setEnabled(boolean enabled);
  }

  private final class PluginsToggle implements FeatureToggle {

    /**
     * One switch drives all three flags that getFeatures combines for PLUGINS, so enabling it
     * makes that combined value true.
     */
    public void setEnabled(boolean enabled) {
      properties.setAllowDownloadActiveX(enabled);
      properties.setAllowRunActiveX(enabled);
      properties.setAllowJavaApplets(enabled);
    }
  }

  private final class ScriptToggle implements FeatureToggle {

    public void setEnabled(boolean enabled) {
      properties.setAllowScripts(enabled);
    }
  }

  private final class ImagesToggle implements FeatureToggle {

    public void setEnabled(boolean enabled) {
      properties.setAllowImages(enabled);
    }
  }
}
