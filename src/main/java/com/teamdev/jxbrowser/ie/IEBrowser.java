package com.teamdev.jxbrowser.ie;

import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.Configurable;

import java.awt.Component;

/**
 * The browser that embeds Internet Explorer. Its dialogs go to the PromptService of
 * BrowserServices.
 */
public class IEBrowser implements Browser {
  private final com.jniwrapper.win32.ie.Browser peer = new com.jniwrapper.win32.ie.Browser();
  private final IEConfigurable configurable;

  public IEBrowser() {
    configurable = new IEConfigurable(this);
    new IEPromptService(this);
  }

  /**
   * @return the component that hosts the WebBrowser control
   */
  public com.jniwrapper.win32.ie.Browser getPeer() {
    return peer;
  }

  public Component getComponent() {
    return peer;
  }

  public Configurable getConfigurable() {
    return configurable;
  }
}
