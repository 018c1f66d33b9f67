package com.teamdev.jxbrowser;

import java.awt.Component;

/**
 * A browser, whatever engine it embeds.
 */
public interface Browser {

  /**
   * @return the component that shows the browser
   */
  Component getComponent();
}
