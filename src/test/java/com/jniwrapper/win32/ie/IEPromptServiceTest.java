/*
 * Plays a page's message boxes through an IEBrowser's control and checks how they reach the
 * PromptService set in BrowserServices. It also checks which result code goes back: 1 OK, 2
 * CANCEL, 6 YES, 7 NO. Each type number is used as its test's name says: alert, confirm, script
 * error, or a type with no handler.
 */
package com.jniwrapper.win32.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jniwrapper.win32.shdocvw.WebBrowserControl;
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.prompt.ScriptErrorParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IEPromptServiceTest {
  private final List<DialogParams> requests = new ArrayList<DialogParams>();
  /**
   * What the confirm and script error dialogs answer; tests change it between calls.
   */
  private CloseStatus answer = CloseStatus.OK;
  private WebBrowserControl control;

  @Before
  public void setUp() {
    BrowserServices.getInstance().setPromptService(new PromptService() {
      public void alertRequested(DialogParams params) {
        requests.add(params);
      }

      public CloseStatus confirmationRequested(DialogParams params) {
        requests.add(params);
        return answer;
      }

      public CloseStatus scriptErrorRequested(ScriptErrorParams params) {
        requests.add(params);
        return answer;
      }
    });
    // The browser is made after the service is set.
    control = new IEBrowser().getPeer().control;
  }

  @After
  public void tearDown() {
    // The singleton outlives the test, so the service is cleared for the tests that follow.
    BrowserServices.getInstance().setPromptService(null);
  }

  @Test
  public void alertReachesPromptService() {
    assertEquals(1, control.showMessage("Hello", "Page says", 48));
    assertEquals(1, requests.size());
    assertEquals("Hello", requests.get(0).getMessage());
    assertEquals("Page says", requests.get(0).getTitle());
  }

  @Test
  public void confirmAnswersWithTheCloseStatus() {
    answer = CloseStatus.CANCEL;
    assertEquals(2, control.showMessage("Leave?", "Confirm", 33));
    answer = CloseStatus.OK;
    assertEquals(1, control.showMessage("Leave?", "Confirm", 33));
  }

  @Test
  public void scriptErrorCarriesLineAndUrl() {
    // The control takes the line from Line:\t12 and the URL from the URL: line of this text.
    String text = "An error has occurred.\nLine:\t12\nChar\t5\nError:\tx is undefined"
        + "\nURL:\thttp://localhost/a.html\n\nDo you want to continue?";
    answer = CloseStatus.CANCEL;
    assertEquals(7, control.showMessage(text, "Script error", 52)); // a yes/no box: IDNO
    answer = CloseStatus.OK;
    assertEquals(6, control.showMessage(text, "Script error", 52)); // IDYES
    // The first of the two requests carries the parsed values; the cast fails unless it is a
    // ScriptErrorParams.
    ScriptErrorParams params = (ScriptErrorParams) requests.get(0);
    assertEquals(12, params.getLineNumber());
    assertEquals("http://localhost/a.html", params.getUrl());
  }

  @Test
  public void typeWithoutHandlerAnswersOkUnasked() {
    assertEquals(1, control.showMessage("Note", "Info", 64));
    assertTrue(requests.isEmpty());
  }

  @Test
  public void dialogsWithoutServiceAnswerOkOrYes() {
    BrowserServices.getInstance().setPromptService(null);
    assertEquals(1, control.showMessage("Hello", "Page says", 48));
    // With no service, the alert gives 1 (OK) and the script error gives 6 (YES).
    assertEquals(6, control.showMessage("Line:\t3\nChar\t1", "Script error", 52));
  }
}
