package com.jniwrapper.win32.ie.event;

/**
 * Implements {@link BrowserWindowListener} with empty bodies, to override what is needed.
 */
public abstract class BrowserWindowAdapter implements BrowserWindowListener {

  public void onWindowResize(BrowserWindowEvent event) {

  }

  public void onWindowResizable(BrowserWindowEvent event) {

  }

  public void onFullScreen(BrowserWindowEvent event) {

  }

  public void onVisible(BrowserWindowEvent event) {

  }
}
