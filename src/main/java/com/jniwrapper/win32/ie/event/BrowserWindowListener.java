package com.jniwrapper.win32.ie.event;

/**
 * Listens for what the page asks of the window that hosts it.
 */
public interface BrowserWindowListener {

  void onWindowResize(BrowserWindowEvent event);

  void onWindowResizable(BrowserWindowEvent event);

  void onFullScreen(BrowserWindowEvent event);

  void onVisible(BrowserWindowEvent event);
}
