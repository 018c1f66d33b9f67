/*
 * Answers a new-window request by building a Browser from the current one, hosting it in its own
 * JFrame, and returning it inside a NewWindowAction that asks for the browser to be replaced.
 * Listeners on the new browser copy title, size, resizability, full-screen and visibility changes
 * onto the frame. Each change is posted with invokeLater, so Swing is touched only on the event
 * dispatch thread. Closing works in both directions: a script close disposes the frame, and
 * closing the frame closes the browser.
 */
package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.ie.event.BrowserWindowAdapter;
import com.jniwrapper.win32.ie.event.BrowserWindowEvent;
import com.jniwrapper.win32.ie.event.DefaultWebBrowserEventsHandler;
import com.jniwrapper.win32.ie.event.NewWindowEventHandler;
import com.jniwrapper.win32.ie.event.StatusEventAdapter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class DefaultNewWindowHandler implements NewWindowEventHandler {

  private Browser browser;

  DefaultNewWindowHandler(final Browser browser) {
    this.browser = browser;
  }

  public NewWindowAction newWindow() {

    final JFrame frame = new JFrame();
    final Browser newBrowser = new Browser(browser);

    final JPanel panel = new JPanel(new BorderLayout());

    newBrowser.addStatusListener(new StatusEventAdapter() {

      @Override
      public final void titleChanged(final String title) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            frame.setTitle(title);
          }
        });
      }
    });

    // Sizing goes through the panel: its preferred size becomes the reported bounds and pack()
    // wraps the frame around it. Bounds of 800x600 at (100, 50) give an 800x600 content area with
    // the frame placed at (100, 50).
    newBrowser.addBrowserWindowListener(new BrowserWindowAdapter() {

      @Override
      public final void onWindowResize(final BrowserWindowEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            Rectangle windowBounds = event.getWindowBounds();
            panel.setPreferredSize(windowBounds.getSize());
            frame.setLocation(windowBounds.getLocation());
            frame.pack();
          }
        });
      }

      @Override
      public final void onWindowResizable(final BrowserWindowEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            frame.setResizable(event.isWindowResizable());
          }
        });
      }

      @Override
      public final void onFullScreen(final BrowserWindowEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            int state = event.isFullScreen() ? Frame.MAXIMIZED_BOTH : Frame.NORMAL;
            frame.setExtendedState(state);
          }
        });
      }

      @Override
      public final void onVisible(final BrowserWindowEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            frame.setVisible(event.isVisible());
          }
        });
      }
    });

    newBrowser.setEventHandler(new DefaultWebBrowserEventsHandler() {
      @Override
      public final boolean windowClosing(final boolean isChildWindow) {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            frame.dispose();
          }
        });
        return false;
      }
    });

    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosing(final WindowEvent e) {
        newBrowser.close();
      }
    });

    panel.add(newBrowser, BorderLayout.CENTER);

    // The frame starts at the parent browser's current size; a later resize event replaces this
    // through pack().
    frame.setSize(browser.getSize());
    frame.setContentPane(panel);
    frame.setVisible(true);

    NewWindowAction result = new NewWindowAction(NewWindowAction.ACTION_REPLACE_BROWSER);

    result.setBrowser(newBrowser);
    return result;

  }
}
