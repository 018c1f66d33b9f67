package com.jniwrapper.win32.shdocvw;

import com.jniwrapper.win32.ui.Wnd;

import java.awt.Rectangle;

/**
 * Stand-in for Internet Explorer's WebBrowser ActiveX control. It draws nothing and runs no
 * script: the container side keeps what it is told, and the page side stands for what a page's
 * script makes the control do, raising the events the real control raises.
 */
public class WebBrowserControl {
  private final WebBrowserEvents events;
  private final Wnd wnd = new Wnd();

  private String locationURL;
  private int downloadControl;
  private int zoom = 100;
  private String lastScript;
  private boolean closed;

  public WebBrowserControl(WebBrowserEvents events) {
    this.events = events;
  }

  public void navigate(String url) {
    if (!events.beforeNavigate(url)) {
      locationURL = url;
      refresh();
    }
  }

  /**
   * Loads the page again with the container's current DLCONTROL flags.
   */
  public void refresh() {
    downloadControl = events.downloadControl();
  }

  public String getLocationURL() {
    return locationURL;
  }

  /**
   * @return the DLCONTROL flags of the last load
   */
  public int getDownloadControl() {
    return downloadControl;
  }

  public int getZoom() {
    return zoom;
  }

  public void setZoom(int zoom) {
    this.zoom = zoom;
  }

  public void execScript(String script) {
    lastScript = script;
  }

  public String getLastScript() {
    return lastScript;
  }

  public void quit() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  // The page side: what a page's script makes the control do.

  public void setTitle(String title) {
    events.titleChange(title);
  }

  /**
   * window.open(url).
   *
   * @return the control of the new window, or null when the container cancelled it
   */
  public WebBrowserControl open(String url) {
    WebBrowserControl control = events.newWindow();
    if (control != null) {
      control.navigate(url);
    }
    return control;
  }

  public void setBounds(Rectangle bounds) {
    events.windowSetBounds(bounds);
  }

  public void setResizable(boolean resizable) {
    events.windowSetResizable(resizable);
  }

  public void setFullScreen(boolean fullScreen) {
    events.onFullScreen(fullScreen);
  }

  public void setVisible(boolean visible) {
    events.onVisible(visible);
  }

  /**
   * window.close(): quits unless the container cancels it.
   */
  public void close() {
    if (!events.windowClosing(false)) {
      quit();
    }
  }

  /**
   * window.print().
   */
  public void print() {
    events.printTemplateInstantiation();
    events.printTemplateTeardown();
  }

  /**
   * alert(), confirm() or a script error box.
   */
  public int showMessage(String text, String caption, int type) {
    return events.showMessage(wnd, text, caption, type);
  }
}
