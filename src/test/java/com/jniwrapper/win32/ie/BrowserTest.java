package com.jniwrapper.win32.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jniwrapper.win32.ie.event.BrowserWindowAdapter;
import com.jniwrapper.win32.ie.event.BrowserWindowEvent;
import com.jniwrapper.win32.ie.event.PrintEventAdapter;
import com.jniwrapper.win32.shdocvw.WebBrowserControl;
import com.teamdev.jxbrowser.Feature;
import com.teamdev.jxbrowser.ie.IEBrowser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BrowserTest {
  private static final String PAGE = "http://localhost/page.html";

  /**
   * JUnit makes a new test instance for each method, so each test gets a fresh browser and
   * control.
   */
  private final Browser browser = new Browser();

  @Test
  public void pageCallsRegisteredFunction() {
    final List<Object> received = new ArrayList<Object>();
    browser.registerFunction("sum", (callback, parameters) -> {
      received.addAll(Arrays.asList(parameters));
      callback.invoke((Integer) parameters[0] + (Integer) parameters[1]);
    });
    browser.navigate(PAGE);
    // Navigating the control directly is what a page link does, so beforeNavigate sees the URL.
    browser.control.navigate("jexpl://sum/done/number:2;number:3;");
    assertEquals(Arrays.<Object>asList(2, 3), received);
    assertEquals("done(5)", browser.control.getLastScript());
    // The function call was not a navigation, so the location is still the page.
    assertEquals(PAGE, browser.control.getLocationURL());
  }

  @Test
  public void callbackWritesStringsEscapedAndUndefinedAsNoArgument() {
    final Object[] result = new Object[1];
    browser.registerFunction("echo", (callback, parameters) -> callback.invoke(result[0]));

    result[0] = "say \"hi\" \\ bye";
    browser.control.navigate("jexpl://echo/done/");
    // In Java source the expected text is done("say \"hi\" \\ bye"); the quotes and the backslash
    // each get one escaping backslash.
    assertEquals("done(\"say \\\"hi\\\" \\\\ bye\")", browser.control.getLastScript());

    result[0] = JavaScriptParametersParser.UNDEFINED_RETURN_VALUE;
    browser.control.navigate("jexpl://echo/done/");
    assertEquals("done()", browser.control.getLastScript());
  }

  @Test
  public void unregisteredFunctionRunsNothing() {
    browser.navigate(PAGE);
    // When the name was never registered, no script runs and the page stays.
    browser.control.navigate("jexpl://missing/done/number:1;");
    assertNull(browser.control.getLastScript());
    assertEquals(PAGE, browser.control.getLocationURL());
  }

  @Test
  public void printListenersHearPrint() {
    final List<String> heard = new ArrayList<String>();
    browser.addPrintListener(new PrintEventAdapter() {
      @Override
      public void onPrintTemplateInstantiation() {
        heard.add("instantiation");
      }

      @Override
      public void onPrintTemplateTeardown() {
        heard.add("teardown");
      }
    });
    browser.control.print();
    assertEquals(Arrays.asList("instantiation", "teardown"), heard);
  }

  @Test
  public void openedWindowFollowsThePage() throws Exception {
    IEBrowser opener = new IEBrowser();
    opener.getConfigurable().disableFeature(Feature.JAVASCRIPT);

    WebBrowserControl popup = opener.getPeer().control.open("http://localhost/popup.html");
    assertEquals("http://localhost/popup.html", popup.getLocationURL());
    // The opener's JavaScript setting carries over: the image flag 0x10 plus the no-scripts flag
    // 0x80 gives 0x90.
    assertEquals(0x10 | 0x80, popup.getDownloadControl());
    JFrame frame = frameOf(popup);
    assertTrue(frame.isVisible());
    final BrowserWindowEvent[] last = new BrowserWindowEvent[1];
    ((Browser) frame.getContentPane().getComponent(0)).addBrowserWindowListener(
        new BrowserWindowAdapter() {
          @Override
          public void onFullScreen(BrowserWindowEvent event) {
            last[0] = event;
          }
        });

    popup.setTitle("Popup");
    popup.setBounds(new Rectangle(20, 30, 300, 200));
    popup.setResizable(false);
    popup.setFullScreen(true);
    // Frame updates are checked only after the queued Swing events have run.
    flushEvents();
    assertEquals("Popup", frame.getTitle());
    assertEquals(new Point(20, 30), frame.getLocation());
    // The content pane, not the whole frame, gets the 300 by 200 of the requested bounds.
    assertEquals(new Dimension(300, 200), frame.getContentPane().getSize());
    assertFalse(frame.isResizable());
    assertTrue(last[0].isFullScreen());
    // The full-screen event also carries the bounds and resizability set before it.
    assertEquals(new Rectangle(20, 30, 300, 200), last[0].getWindowBounds());
    assertFalse(last[0].isWindowResizable());
    // Without a window manager, as under xvfb-run, a frame cannot be maximized.
    if (frame.getToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
      assertEquals(Frame.MAXIMIZED_BOTH, frame.getExtendedState());
    }

    popup.close();
    flushEvents();
    assertTrue(popup.isClosed());
    assertFalse(frame.isDisplayable());

    WebBrowserControl second = opener.getPeer().control.open("http://localhost/second.html");
    JFrame secondFrame = frameOf(second);
    // Closing the frame as a user would also closes the control.
    secondFrame.dispatchEvent(new WindowEvent(secondFrame, WindowEvent.WINDOW_CLOSING));
    assertTrue(second.isClosed());
    assertFalse(secondFrame.isDisplayable());
  }

  private static void flushEvents() throws Exception {
    // An empty task returns only after every event queued before it has run.
    SwingUtilities.invokeAndWait(() -> { });
  }

  private static JFrame frameOf(WebBrowserControl control) throws Exception {
    flushEvents();
    // Frame.getFrames also lists disposed frames, so only displayable ones count, and a frame
    // matches by control identity. Each frame's first content component is taken to be a Browser.
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof JFrame && frame.isDisplayable()) {
        Browser browser = (Browser) ((JFrame) frame).getContentPane().getComponent(0);
        if (browser.control == control) {
          return (JFrame) frame;
        }
      }
    }
    throw new AssertionError("no frame shows the window");
  }
}
