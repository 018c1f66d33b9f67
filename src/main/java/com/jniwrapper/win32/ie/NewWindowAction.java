package com.jniwrapper.win32.ie;

/**
 * What to do with a window that the page opens. With ACTION_REPLACE_BROWSER the window loads into
 * the action's browser.
 */
public class NewWindowAction {
  public static final int ACTION_REPLACE_BROWSER = 1;

  private final int action;
  private Browser browser;

  public NewWindowAction(int action) {
    this.action = action;
  }

  public int getAction() {
    return action;
  }

  public Browser getBrowser() {
    return browser;
  }

  public void setBrowser(Browser browser) {
    this.browser = browser;
  }
}
