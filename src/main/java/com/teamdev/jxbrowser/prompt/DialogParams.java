/*
 * Carries what a page's dialog shows and where: the browser that asked, the message, the title and
 * the component to show it over, all fixed at construction. ScriptErrorParams adds the page URL
 * and line.
 */
package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * What a dialog that the page asks for shows, and where.
 */
public class DialogParams {
  private final Browser browser;
  private final String message;
  private final String title;
  private final Component parentComponent;

  public DialogParams(Browser browser, String message, String title, Component parentComponent) {
    this.browser = browser;
    this.message = message;
    this.title = title;
    this.parentComponent = parentComponent;
  }

  public Browser getBrowser() {
    return browser;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  public Component getParentComponent() {
    return parentComponent;
  }
}
