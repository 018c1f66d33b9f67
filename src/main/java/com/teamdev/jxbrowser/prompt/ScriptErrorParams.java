package com.teamdev.jxbrowser.prompt;

import com.teamdev.jxbrowser.Browser;

import java.awt.Component;

/**
 * A script error dialog, with the page and the line where the error happened.
 */
public class ScriptErrorParams extends DialogParams {
  private final String url;
  private final int lineNumber;

  public ScriptErrorParams(Browser browser, String message, String title, String url,
      int lineNumber, Component parentComponent) {
    super(browser, message, title, parentComponent);
    this.url = url;
    this.lineNumber = lineNumber;
  }

  public String getUrl() {
    return url;
  }

  public int getLineNumber() {
    return lineNumber;
  }
}
