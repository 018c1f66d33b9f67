package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.ie.event.BrowserWindowEvent;
import com.jniwrapper.win32.ie.event.BrowserWindowListener;
import com.jniwrapper.win32.ie.event.DefaultWebBrowserEventsHandler;
import com.jniwrapper.win32.ie.event.DialogEventHandler;
import com.jniwrapper.win32.ie.event.NewWindowEventHandler;
import com.jniwrapper.win32.ie.event.PrintEventListener;
import com.jniwrapper.win32.ie.event.StatusListener;
import com.jniwrapper.win32.ie.event.WebBrowserEventsHandler;
import com.jniwrapper.win32.shdocvw.WebBrowserControl;
import com.jniwrapper.win32.shdocvw.WebBrowserEvents;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Canvas;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The component that hosts Internet Explorer's WebBrowser control and answers its events.
 */
public class Browser extends Canvas implements WebBrowser {
  private static final String FUNCTION_URL_PREFIX = "jexpl://";

  /**
   * Package-private so that newWindow can hand another browser's control back to the opener's
   * control.
   */
  final WebBrowserControl control = new WebBrowserControl(new ControlEvents());

  private final Properties properties = new Properties(this);
  private final NewWindowEventHandler newWindowHandler = new DefaultNewWindowHandler(this);
  private WebBrowserEventsHandler eventHandler = new DefaultWebBrowserEventsHandler();
  /**
   * Null until it is set or copied from a parent; showMessage then answers 1, the OK code, without
   * showing anything.
   */
  private DialogEventHandler dialogEventHandler;

  /**
   * Copy-on-write lists let a listener add listeners while an event is being delivered; each loop
   * walks the list as it stood when the loop began.
   */
  private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<StatusListener>();
  private final List<BrowserWindowListener> windowListeners =
      new CopyOnWriteArrayList<BrowserWindowListener>();
  private final List<PrintEventListener> printListeners =
      new CopyOnWriteArrayList<PrintEventListener>();
  private final Map<String, BrowserAsyncFunction> functions =
      new HashMap<String, BrowserAsyncFunction>();

  // The window state that the page has asked for so far.
  private Rectangle windowBounds;
  /**
   * Until the page asks otherwise, the window counts as resizable, visible and not full screen,
   * and its bounds stay null.
   */
  private boolean windowResizable = true;
  private boolean fullScreen;
  private boolean windowVisible = true;

  public Browser() {
  }

  /**
   * Creates the browser for a window that the parent's page opens. It shows its dialogs the way
   * the parent does and downloads and runs what the parent allows.
   */
  public Browser(Browser parent) {
    dialogEventHandler = parent.dialogEventHandler;
    Properties values = parent.getProperties();
    // With refresh off, the five setters below store their values without each one calling refresh
    // on this new browser. Refresh is switched back on afterwards, so later changes reload the
    // page.
    properties.setRefreshRequired(false);
    properties.setAllowImages(values.isAllowImages());
    properties.setAllowScripts(values.isAllowScripts());
    properties.setAllowRunActiveX(values.isAllowRunActiveX());
    properties.setAllowDownloadActiveX(values.isAllowDownloadActiveX());
    properties.setAllowJavaApplets(values.isAllowJavaApplets());
    properties.setRefreshRequired(true);
  }

  public void navigate(String url) {
    control.navigate(url);
  }

  public void refresh() {
    control.refresh();
  }

  public void close() {
    control.quit();
  }

  public Properties getProperties() {
    return properties;
  }

  public int getZoomValue() {
    return control.getZoom();
  }

  public void setZoomValue(int zoom) {
    control.setZoom(zoom);
  }

  public void addStatusListener(StatusListener listener) {
    statusListeners.add(listener);
  }

  public void addBrowserWindowListener(BrowserWindowListener listener) {
    windowListeners.add(listener);
  }

  public void addPrintListener(PrintEventListener listener) {
    printListeners.add(listener);
  }

  public void setEventHandler(WebBrowserEventsHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  public void setDialogEventHandler(DialogEventHandler dialogEventHandler) {
    this.dialogEventHandler = dialogEventHandler;
  }

  /**
   * Makes the function callable from the page by navigating to
   * <code>jexpl://name/callback/arguments</code>.
   */
  public void registerFunction(String name, BrowserAsyncFunction function) {
    functions.put(name, function);
  }

  private void invokeFunction(String url) {
    JavaScriptParametersParser parser = new JavaScriptParametersParser(url);
    BrowserAsyncFunction function = functions.get(parser.getFunctionName());
    if (function == null) {
      return;
    }
    final String callback = parser.getCallBackFunctionName();
    function.invoke(new JavaScriptCallbackFunction() {
      public void invoke(Object returnValue) {
        control.execScript(callback + "(" + toScriptValue(returnValue) + ")");
      }
    }, parser.getFunctionArguments());
  }

  /**
   * Undefined gives no argument, as in done(). A string is quoted, with backslashes doubled before
   * quotes are escaped so the added escapes are not doubled again; say "hi" becomes "say \"hi\"".
   * Anything else is written by String.valueOf, so null becomes null.
   */
  private static String toScriptValue(Object value) {
    if (value == JavaScriptParametersParser.UNDEFINED_RETURN_VALUE) {
      return "";
    }
    if (value instanceof String) {
      return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    return String.valueOf(value);
  }

  /**
   * Each event carries all four fields as they stand, so a listener of one change sees the others
   * too; the bounds Rectangle is passed on as stored.
   */
  private BrowserWindowEvent windowEvent() {
    return new BrowserWindowEvent(this, windowBounds, windowResizable, fullScreen, windowVisible);
  }

  private final class ControlEvents implements WebBrowserEvents {

    /**
     * Returning true keeps the control on the current page, which BrowserTest checks; any other
     * URL returns false and loads.
     */
    public boolean beforeNavigate(String url) {
      if (!url.startsWith(FUNCTION_URL_PREFIX)) {
        return false;
      }
      invokeFunction(url);
      return true;
    }

    public int downloadControl() {
      return properties.getDownloadControl();
    }

    public void titleChange(String title) {
      for (StatusListener listener : statusListeners) {
        listener.titleChanged(title);
      }
    }

    public WebBrowserControl newWindow() {
      NewWindowAction action = newWindowHandler.newWindow();
      // Only ACTION_REPLACE_BROWSER loads the window into the action's browser; a null action or
      // any other action returns null.
      if (action != null && action.getAction() == NewWindowAction.ACTION_REPLACE_BROWSER) {
        return action.getBrowser().control;
      }
      return null;
    }

    public void windowSetBounds(Rectangle bounds) {
      // The field is set before the event is built, so this event and later ones carry the new
      // value.
      windowBounds = bounds;
      BrowserWindowEvent event = windowEvent();
      for (BrowserWindowListener listener : windowListeners) {
        listener.onWindowResize(event);
      }
    }

    public void windowSetResizable(boolean resizable) {
      windowResizable = resizable;
      BrowserWindowEvent event = windowEvent();
      for (BrowserWindowListener listener : windowListeners) {
        listener.onWindowResizable(event);
      }
    }

    public void onFullScreen(boolean isFullScreen) {
      fullScreen = isFullScreen;
      BrowserWindowEvent event = windowEvent();
      for (BrowserWindowListener listener : windowListeners) {
        listener.onFullScreen(event);
      }
    }

    public void onVisible(boolean visible) {
      windowVisible = visible;
      BrowserWindowEvent event = windowEvent();
      for (BrowserWindowListener listener : windowListeners) {
        listener.onVisible(event);
      }
    }

    public boolean windowClosing(boolean isChildWindow) {
      return eventHandler.windowClosing(isChildWindow);
    }

    public void printTemplateInstantiation() {
      for (PrintEventListener listener : printListeners) {
        listener.onPrintTemplateInstantiation();
      }
    }

    public void printTemplateTeardown() {
      for (PrintEventListener listener : printListeners) {
        listener.onPrintTemplateTeardown();
      }
    }

    /**
     * showDialog takes the caption before the text, the reverse of this callback's order.
     */
    public int showMessage(Wnd owner, String text, String caption, int type) {
      if (dialogEventHandler == null) {
        return 1;
      }
      return dialogEventHandler.showDialog(owner, caption, text, type);
    }
  }
}
