package com.jniwrapper.win32.shdocvw;

import com.jniwrapper.win32.ui.Wnd;

import java.awt.Rectangle;

/**
 * Stand-in for what Internet Explorer's WebBrowser control tells its container: the
 * DWebBrowserEvents2 events and IDocHostShowUI.ShowMessage.
 */
public interface WebBrowserEvents {

  /**
   * @return true to cancel the navigation
   */
  boolean beforeNavigate(String url);

  /**
   * @return the container's DLCONTROL flags, asked on each load
   */
  int downloadControl();

  void titleChange(String title);

  /**
   * @return the control that the new window loads into, or null to cancel it
   */
  WebBrowserControl newWindow();

  void windowSetBounds(Rectangle bounds);

  void windowSetResizable(boolean resizable);

  void onFullScreen(boolean fullScreen);

  void onVisible(boolean visible);

  /**
   * @return true to cancel the close
   */
  boolean windowClosing(boolean isChildWindow);

  void printTemplateInstantiation();

  void printTemplateTeardown();

  /**
   * @param type MB_* message box type
   * @return IDOK (1), IDCANCEL (2), IDYES (6) or IDNO (7)
   */
  int showMessage(Wnd owner, String text, String caption, int type);
}
