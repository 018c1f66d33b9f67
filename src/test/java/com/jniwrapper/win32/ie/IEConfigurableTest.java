/*
 * Checks that IEBrowser's Configurable turns features into the control's download flags: images as
 * 0x10, scripts as 0x80, and plugins as 0x100, 0x200 and 0x400 together. It also checks that zoom
 * goes straight to the control, within 10 to 1000.
 */
package com.jniwrapper.win32.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jniwrapper.win32.shdocvw.WebBrowserControl;
import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.Feature;
import com.teamdev.jxbrowser.ie.IEBrowser;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class IEConfigurableTest {
  private final IEBrowser browser = new IEBrowser();
  private final Configurable configurable = browser.getConfigurable();
  /**
   * The test reads the field directly because it shares the control's package.
   */
  private final WebBrowserControl control = browser.getPeer().control;

  @Test
  public void scriptsOffReachTheControl() {
    browser.getPeer().navigate("http://localhost/page.html");
    // With everything allowed, only the image flag is set.
    assertEquals(0x10, control.getDownloadControl());

    configurable.disableFeature(Feature.JAVASCRIPT);
    assertFalse(configurable.getFeatures().get(Feature.JAVASCRIPT));
    assertEquals(0x10 | 0x80, control.getDownloadControl());
  }

  @Test
  public void eachFeatureSetsItsFlags() {
    configurable.setFeatures(Collections.singletonMap(Feature.DOWNLOAD_IMAGES, false));
    assertFalse(configurable.getFeatures().get(Feature.DOWNLOAD_IMAGES));
    // Turning images off clears 0x10 and leaves 0; the change reaches the control although no page
    // was loaded first.
    assertEquals(0, control.getDownloadControl());
    // Images go back on, so the next checks start from 0x10.
    configurable.enableFeature(Feature.DOWNLOAD_IMAGES);

    configurable.disableFeature(Feature.PLUGINS);
    assertFalse(configurable.getFeatures().get(Feature.PLUGINS));
    // 0x10, 0x100, 0x200 and 0x400 add up to 0x710.
    assertEquals(0x10 | 0x100 | 0x200 | 0x400, control.getDownloadControl());

    configurable.enableFeature(Feature.PLUGINS);
    assertTrue(configurable.getFeatures().get(Feature.PLUGINS));
    assertEquals(0x10, control.getDownloadControl());
  }

  @Test
  public void unhandledFeatureChangesNothing() {
    Map<Feature, Boolean> before = configurable.getFeatures();
    // A null feature leaves the map as it was.
    configurable.disableFeature(null);
    assertEquals(before, configurable.getFeatures());
    // No refresh either: the control has never loaded a page.
    assertEquals(0, control.getDownloadControl());
  }

  @Test
  public void zoomIsTheControls() {
    configurable.setZoomValue(150);
    assertEquals(150, control.getZoom());
    assertEquals(150, configurable.getZoomValue());
  }

  @Test
  public void zoomStaysWithinTenToAThousand() {
    configurable.setZoomValue(10);
    assertEquals(10, control.getZoom());
    configurable.setZoomValue(1000);
    assertEquals(1000, control.getZoom());

    // Both ends of the range are allowed; 9 and 1001 throw, and the earlier 1000 stays.
    assertThrows(IllegalArgumentException.class, () -> configurable.setZoomValue(9));
    assertThrows(IllegalArgumentException.class, () -> configurable.setZoomValue(1001));
    assertEquals(1000, control.getZoom());
  }
}
