package com.jniwrapper.win32.ie.event;

/**
 * Decides on the browser's events that can be cancelled.
 */
public interface WebBrowserEventsHandler {

  /**
   * Called when the page closes its window.
   *
   * @return true to cancel the close
   */
  boolean windowClosing(boolean isChildWindow);
}
