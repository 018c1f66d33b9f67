package com.jniwrapper.win32.ie;

/**
 * A web browser whose download and execution settings are its {@link Properties}.
 */
public interface WebBrowser {

  Properties getProperties();

  void refresh();

  /**
   * What the browser may download and run. Everything is allowed at first. While refresh is
   * required, each setter refreshes the browser, so the page loads again with the new value.
   */
  class Properties {
    private static final int DLCTL_DLIMAGES = 0x10;
    private static final int DLCTL_NO_SCRIPTS = 0x80;
    private static final int DLCTL_NO_JAVA = 0x100;
    private static final int DLCTL_NO_RUNACTIVEXCTLS = 0x200;
    private static final int DLCTL_NO_DLACTIVEXCTLS = 0x400;

    private final WebBrowser browser;
    private boolean refreshRequired = true;
    private boolean allowImages = true;
    private boolean allowScripts = true;
    private boolean allowRunActiveX = true;
    private boolean allowDownloadActiveX = true;
    private boolean allowJavaApplets = true;

    Properties(WebBrowser browser) {
      this.browser = browser;
    }

    /**
     * @param refreshRequired false when the caller refreshes the browser itself
     */
    public void setRefreshRequired(boolean refreshRequired) {
      this.refreshRequired = refreshRequired;
    }

    public boolean isAllowImages() {
      return allowImages;
    }

    public void setAllowImages(boolean allowImages) {
      this.allowImages = allowImages;
      changed();
    }

    public boolean isAllowScripts() {
      return allowScripts;
    }

    public void setAllowScripts(boolean allowScripts) {
      this.allowScripts = allowScripts;
      changed();
    }

    public boolean isAllowRunActiveX() {
      return allowRunActiveX;
    }

    public void setAllowRunActiveX(boolean allowRunActiveX) {
      this.allowRunActiveX = allowRunActiveX;
      changed();
    }

    public boolean isAllowDownloadActiveX() {
      return allowDownloadActiveX;
    }

    public void setAllowDownloadActiveX(boolean allowDownloadActiveX) {
      this.allowDownloadActiveX = allowDownloadActiveX;
      changed();
    }

    public boolean isAllowJavaApplets() {
      return allowJavaApplets;
    }

    public void setAllowJavaApplets(boolean allowJavaApplets) {
      this.allowJavaApplets = allowJavaApplets;
      changed();
    }

    /**
     * @return the DLCONTROL flags that the control loads pages with
     */
    public int getDownloadControl() {
      int flags = 0;
      if (allowImages) {
        flags |= DLCTL_DLIMAGES;
      }
      if (!allowScripts) {
        flags |= DLCTL_NO_SCRIPTS;
      }
      if (!allowJavaApplets) {
        flags |= DLCTL_NO_JAVA;
      }
      if (!allowRunActiveX) {
        flags |= DLCTL_NO_RUNACTIVEXCTLS;
      }
      if (!allowDownloadActiveX) {
        flags |= DLCTL_NO_DLACTIVEXCTLS;
      }
      return flags;
    }

    private void changed() {
      if (refreshRequired) {
        browser.refresh();
      }
    }
  }
}
