/*
 * An immutable record of the window state a page has requested, which Browser builds after each
 * window change. The bounds are null until the page sets them, and the Rectangle is held as given,
 * not copied.
 */
package com.jniwrapper.win32.ie.event;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * The window state that the page has asked for so far. The source is the Browser.
 */
public class BrowserWindowEvent extends EventObject {
  private final Rectangle windowBounds;
  private final boolean windowResizable;
  private final boolean fullScreen;
  private final boolean visible;

  public BrowserWindowEvent(Object source, Rectangle windowBounds, boolean windowResizable,
      boolean fullScreen, boolean visible) {
    super(source);
    this.windowBounds = windowBounds;
    this.windowResizable = windowResizable;
    this.fullScreen = fullScreen;
    this.visible = visible;
  }

  public Rectangle getWindowBounds() {
    return windowBounds;
  }

  public boolean isWindowResizable() {
    return windowResizable;
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  public boolean isVisible() {
    return visible;
  }
}
