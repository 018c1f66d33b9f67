/*
 * Never cancels a window close that the page asks for.
 */
package com.jniwrapper.win32.ie.event;

/**
 * Cancels nothing.
 */
public class DefaultWebBrowserEventsHandler implements WebBrowserEventsHandler {

  public boolean windowClosing(boolean isChildWindow) {
    return false;
  }
}
