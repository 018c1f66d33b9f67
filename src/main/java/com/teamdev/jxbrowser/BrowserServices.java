package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.prompt.PromptService;

/**
 * The services that every browser shares.
 */
public class BrowserServices {
  private static final BrowserServices instance = new BrowserServices();

  private volatile PromptService promptService;

  public static BrowserServices getInstance() {
    return instance;
  }

  private BrowserServices() {
  }

  /**
   * @return the service that shows the pages' dialogs, or null when none is set
   */
  public PromptService getPromptService() {
    return promptService;
  }

  public void setPromptService(PromptService promptService) {
    this.promptService = promptService;
  }
}
