/*
 * Routes the IE browser's script dialogs to the application's PromptService. The constructor fills
 * a table from message box type to handler and installs a DialogDispatcher on the peer. Each
 * dialog call looks up its type; the handler builds the parameters, asks the PromptService, and
 * turns its CloseStatus into the integer returned to the peer. With no PromptService, or if it
 * throws, each handler returns its fixed default code instead.
 */
package com.teamdev.jxbrowser.ie;

import com.jniwrapper.win32.ie.event.DialogEventHandler;
import com.jniwrapper.win32.ui.Wnd;
import com.teamdev.jxbrowser.Browser;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.prompt.ScriptErrorParams;

import java.util.HashMap;
import java.util.Map;

public class IEPromptService {
  private Map<Integer, PromptHandler> promptHandlers;

  public IEPromptService(IEBrowser browser) {
    promptHandlers = new HashMap<Integer, PromptHandler>();
    // keys are message box type flags, return values are dialog result codes
    promptHandlers.put(48, new AlertPrompt());
    promptHandlers.put(33, new ConfirmPrompt());
    promptHandlers.put(52, new ScriptErrorPrompt());

    browser.getPeer().setDialogEventHandler(new DialogDispatcher(browser));
  }

  /**
   * Keeps the IEBrowser given to the constructor, which every handler receives and puts into the
   * dialog parameters together with its component.
   */
  private final class DialogDispatcher implements DialogEventHandler {
    private Browser browser;

    public DialogDispatcher(Browser browser) {
      this.browser = browser;
    }

    public int showDialog(Wnd wnd, String title, String message, int mb_type) {
      // Types without a handler are shown to no one and get 1 at once.
      if (promptHandlers.containsKey(mb_type)) {
        return promptHandlers.get(mb_type).handle(title, message, browser);
      } else {
        return 1;
      }
    }
  }

  private final class AlertPrompt implements PromptHandler {

    public int handle(String title, String message, Browser browser) {
      // The service is looked up on every dialog, so one set later in BrowserServices is still
      // used.
      PromptService promptService = BrowserServices.getInstance().getPromptService();
      if (promptService != null) {
        try {
          // An alert always yields 1, whether the service was called, missing or failed.
          promptService.alertRequested(new DialogParams(browser, message, title, browser.getComponent()));
        } catch (Exception e) {
          return 1;
        }
      }
      return 1;
    }
  }

  private final class ConfirmPrompt implements PromptHandler {

    public int handle(String title, String message, Browser browser) {
      PromptService promptService = BrowserServices.getInstance().getPromptService();
      if (promptService != null) {
        try {
          CloseStatus status = promptService.confirmationRequested(new DialogParams(browser, message,
              title, browser.getComponent()));
          // Only CANCEL maps to 2; any other status, including null, gives 1.
          if (status == CloseStatus.CANCEL) {
            return 2;
          } else {
            return 1;
          }
        } catch (Exception e) {
          return 1;
        }
      }
      return 1;
    }
  }

  private final class ScriptErrorPrompt implements PromptHandler {

    public int handle(String title, String message, Browser browser) {
      PromptService promptService = BrowserServices.getInstance().getPromptService();
      if (promptService != null) {
        // Line and URL are parsed from the message text before the service call; parse failures
        // yield 0 and "" instead of an error.
        int lineNumber = extractLineNumber(message);
        String url = extractUrl(message);
        try {
          CloseStatus status = promptService.scriptErrorRequested(new ScriptErrorParams(browser, message,
              title, url, lineNumber, browser.getComponent()));
          // 52 is a yes/no box, so it is answered with IDNO (7) or IDYES (6)
          if (status == CloseStatus.CANCEL) {
            return 7;
          } else {
            return 6;
          }
        } catch (Exception e) {
          return 6;
        }
      }
      return 6;
    }

    /**
     * Takes the text between "\nURL:\t" and "\n\nDo you". If either marker is absent, an empty
     * string is returned.
     */
    private String extractUrl(String msg) {
      String url;
      int urlIndex = msg.indexOf("\nURL:\t");
      int endIndex = msg.indexOf("\n\nDo you");
      try {
        url = urlIndex < 0 ? "" : msg.substring(urlIndex + "\nURL:\t".length(), endIndex);
      } catch (Exception e) {
        url = "";
      }
      return url;
    }

    private int extractLineNumber(String msg) {
      int lineNumber;
      // For "...Line:\t42\nChar\t..." the text between the markers is "42", giving 42. A missing
      // marker or non-numeric text falls back to 0 through the catch.
      int lineIndex = msg.indexOf("Line:\t") + "Line:\t".length();
      int endIndex = msg.indexOf("\nChar\t");
      try {
        String line = msg.substring(lineIndex, endIndex);
        lineNumber = Integer.valueOf(line);
      } catch (Exception e) {
        lineNumber = 0;
      }
      return lineNumber;
    }

  }

  private interface PromptHandler {
    int handle(String title, String message, Browser browser);
  }

}
