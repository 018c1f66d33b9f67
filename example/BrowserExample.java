/*
 * Installs one PromptService for every browser, which shows a page's alerts, confirms and script
 * errors as Swing option panes. Then, on the event dispatch thread, it builds an IEBrowser with
 * plugins off and zoom at 125, puts its component in a frame and loads the first argument, or
 * about:blank without one. Closing the frame ends the program.
 */
import com.teamdev.jxbrowser.BrowserServices;
import com.teamdev.jxbrowser.Configurable;
import com.teamdev.jxbrowser.Feature;
import com.teamdev.jxbrowser.ie.IEBrowser;
import com.teamdev.jxbrowser.prompt.CloseStatus;
import com.teamdev.jxbrowser.prompt.DialogParams;
import com.teamdev.jxbrowser.prompt.PromptService;
import com.teamdev.jxbrowser.prompt.ScriptErrorParams;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows a page in a window, with plugins off and a zoom of 125%, and the page's dialogs in Swing
 * option panes. The page is the first argument.
 */
public class BrowserExample {

  public static void main(final String[] args) {
    // The service is set before any browser exists, and every browser shares it through the
    // BrowserServices singleton.
    BrowserServices.getInstance().setPromptService(new PromptService() {
      public void alertRequested(DialogParams params) {
        JOptionPane.showMessageDialog(params.getParentComponent(), params.getMessage(),
            params.getTitle(), JOptionPane.WARNING_MESSAGE);
      }

      public CloseStatus confirmationRequested(DialogParams params) {
        int answer = JOptionPane.showConfirmDialog(params.getParentComponent(),
            params.getMessage(), params.getTitle(), JOptionPane.OK_CANCEL_OPTION);
        // Any other answer counts as CANCEL, including closing the pane with its window button.
        return answer == JOptionPane.OK_OPTION ? CloseStatus.OK : CloseStatus.CANCEL;
      }

      public CloseStatus scriptErrorRequested(ScriptErrorParams params) {
        // A ScriptErrorParams is a DialogParams, so a script error is asked as the same OK/Cancel
        // question, without its URL or line.
        return confirmationRequested(params);
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        IEBrowser browser = new IEBrowser();
        Configurable configurable = browser.getConfigurable();
        configurable.disableFeature(Feature.PLUGINS);
        configurable.setZoomValue(125);

        String url = args.length > 0 ? args[0] : "about:blank";
        JFrame frame = new JFrame(url);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(browser.getComponent());
        frame.setSize(800, 600);
        frame.setVisible(true);
        browser.getPeer().navigate(url);
        System.out.println("Showing " + url + " with " + configurable.getFeatures()
            + " at " + configurable.getZoomValue() + "%");
      }
    });
  }
}
