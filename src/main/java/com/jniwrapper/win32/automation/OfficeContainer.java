/*
 * Extends OleContainer to host an embedded document object and switch it between live in-place
 * activation and a cached bitmap that is drawn while the object is inactive. Object creation
 * retries once after nudging every window of class XLMAIN. The object is then sorted by CLSID into
 * an application type, and that type gates the foreground-window, focus, ancestor-window and save
 * behaviour. Foreground changes and the ancestor window's deactivation deactivate the object on
 * the OLE message loop, and a 100 ms Swing timer then watches for the application's own window to
 * come forward. The active flag, activated window, process id and both bitmaps are state shared by
 * these listeners. Static mode freezes the display on a rescaled copy of one screenshot.
 */
package com.jniwrapper.win32.automation;

import com.jniwrapper.Int32;
import com.jniwrapper.util.FlagSet;
import com.jniwrapper.util.Logger;
import com.jniwrapper.win32.BitmapScaler;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.LastErrorException;
import com.jniwrapper.win32.Rect;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.automation.types.VariantBool;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.gdi.Bitmap;
import com.jniwrapper.win32.gdi.DDBitmap;
import com.jniwrapper.win32.gdi.DIBitmap;
import com.jniwrapper.win32.ole.impl.IOleDocumentViewImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceActiveObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceObjectImpl;
import com.jniwrapper.win32.ole.impl.IOleInPlaceSiteImpl;
import com.jniwrapper.win32.ole.impl.IOleObjectImpl;
import com.jniwrapper.win32.ui.WindowPlacement;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class OfficeContainer extends OleContainer {
  private static final Logger logger =
      Logger.getInstance(OfficeContainer.class);

  private static final HashSet windowClassNames = new HashSet();
  /**
   * CLSID sets read only by setApplicationTypeByClassId; a CLSID found in neither set yields
   * OTHER_APPLICATION_TYPE.
   */
  private static final HashSet wordClassIds = new HashSet();
  private static final HashSet excelClassIds = new HashSet();
  /**
   * Interface requested from the OLE object in save, only for the WORD type, to drive the SaveAs
   * automation call.
   */
  private static final IID dispatchIid = IID.create("{0002096B-0000-0000-C000-000000000046}");

  /**
   * Values held by applicationType: UNDEFINED before any createObject and again after
   * destroyObject; OTHER when the CLSID matches neither set or detection fails.
   */
  private static final int UNDEFINED_APPLICATION_TYPE = 0;
  private static final int EXCEL_APPLICATION_TYPE = 1;
  private static final int WORD_APPLICATION_TYPE = 2;
  private static final int OTHER_APPLICATION_TYPE = 7;

  /**
   * Kept by this class rather than asked of the object; it is set before each activation attempt
   * and cleared on failure, deactivation and destroy, so the listeners can skip redundant
   * activation.
   */
  private boolean active = false;
  /**
   * Bitmap drawn by draw while inactive; replaced by updateScreenshot or, in static mode, by a
   * scaled copy of staticScreenshot, with the old handle deleted first.
   */
  private Bitmap screenshot;
  private boolean staticMode = false;
  private int applicationType = UNDEFINED_APPLICATION_TYPE;
  /**
   * Application window last seen in the foreground, set by onForegroundWindowChanged or the
   * activation timer; activate posts the End key to it when a call is rejected.
   */
  private Wnd activatedWindow;
  /**
   * Current ancestor of this component and the listener attached to it; both are set up by the
   * hierarchy listener and cleared in destroyObject.
   */
  private Window ancestorWindow;
  private WindowAdapter windowListener;
  /**
   * Zero means unknown; activate fills it from the object window, and the activation timer matches
   * the foreground window's process against it.
   */
  private int processId = 0;
  private Timer activationTimer;
  /**
   * Device-independent copy made on entering static mode; it is the source of every rescale in
   * updateClientSide and is deleted on leaving static mode.
   */
  private Bitmap staticScreenshot;

  static {
    windowClassNames.add("MsoCommandBarPopup");
    windowClassNames.add("#32769");
    windowClassNames.add("bosa_sdm_Microsoft Office Word 8.0");
    windowClassNames.add("bosa_sdm_Microsoft Office Word 9.0");
    windowClassNames.add("bosa_sdm_Microsoft Office Word 10.0");
    windowClassNames.add("bosa_sdm_Microsoft Office Word 11.0");
    windowClassNames.add("bosa_sdm_Microsoft Office Word 12.0");

    // Word CLSIDs.
    wordClassIds.add(new CLSID("{00020900-0000-0000-C000-000000000046}"));
    wordClassIds.add(new CLSID("{00020906-0000-0000-C000-000000000046}"));
    wordClassIds.add(new CLSID("{F4754C9B-64F5-4B40-8AF4-679732AC0607}"));

    // Excel CLSIDs.
    excelClassIds.add(new CLSID("{00020821-0000-0000-C000-000000000046}"));
    excelClassIds.add(new CLSID("{00020820-0000-0000-C000-000000000046}"));
    excelClassIds.add(new CLSID("{00020830-0000-0000-C000-000000000046}"));
  }

  /**
   * Both constructors run initListeners, so activationTimer is non-null once construction
   * finishes.
   */
  public OfficeContainer() {
    super();
    initListeners();
  }

  public OfficeContainer(OleMessageLoop omLoop) {
    super(omLoop);
    initListeners();
  }

  /**
   * Queues deactivation when the foreground moves to the hosted application's own top-level
   * window. For EXCEL or WORD types it also does so when the new foreground's top-level ancestor
   * has class Shell_TrayWnd, and then starts the activation timer so the application window is
   * recorded once it comes back. Example: type WORD and a foreground child of an OpusApp frame
   * gives isAppActivated true, so activatedWindow is set and deactivation is queued.
   */
  public void onForegroundWindowChanged(Wnd wnd) {
    super.onForegroundWindowChanged(wnd);

    boolean isAppActivated = isApplicationWindow(wnd);
    boolean isSwitchingLaunched = false;
    if (isAppActivated) {
      setActivatedWindow(wnd);
    } else {
      if (applicationType == EXCEL_APPLICATION_TYPE || applicationType == WORD_APPLICATION_TYPE) {
        // findTopLevelWindow walks parents, so a null or destroyed handle is rejected first.
        if (!wnd.isNull() && wnd.isWindow()) {
          final String topLevelWindowClass = findTopLevelWindow(wnd).getWindowClassName();
          isSwitchingLaunched = topLevelWindowClass.equals("Shell_TrayWnd");
        }
        if (isSwitchingLaunched) {
          activationTimer.start();
        }
      }
    }

    if (isAppActivated || isSwitchingLaunched) {
      // Deactivation is posted to the message loop, not run inline inside this callback.
      getOleMessageLoop().doInvokeLater(new Runnable() {
        public void run() {
          deactivateObject();
        }
      });
    }
  }

  /**
   * For the three listed HRESULTs, the XLMAIN windows are nudged and creation is tried exactly
   * once more, and a second failure propagates; any other code is rethrown at once. The type comes
   * straight from the given CLSID, whereas the File and ProgID overloads query the created object.
   */
  public void createObject(CLSID classID) throws ComException {
    boolean needToRestoreExcelWindows = false;
    try {
      super.createObject(classID);
    } catch (ComException e) {
      switch (e.getHResult()) {
        case -2147024882: // eNoMemory There is insufficient memory to complete this operation.
        case -2147417846: // Application is busy, retry later.
        case -2147418111: // Call was rejected by callee.
          needToRestoreExcelWindows = true;
          break;
        default:
          throw e;
      }
    }
    if (needToRestoreExcelWindows) {
      restoreExcelWindows();
      super.createObject(classID);
    }

    setApplicationTypeByClassId(classID);
  }

  /**
   * Same single retry as the CLSID overload; the type is read from the created object afterwards.
   */
  public void createObject(File objectFile) throws ComException {
    boolean needToRestoreExcelWindows = false;
    try {
      super.createObject(objectFile);
    } catch (ComException e) {
      switch (e.getHResult()) {
        case -2147024882: // eNoMemory There is insufficient memory to complete this operation.
        case -2147417846: // Application is busy, retry later.
        case -2147418111: // Call was rejected by callee.
          needToRestoreExcelWindows = true;
          break;
        default:
          throw e;
      }
    }
    if (needToRestoreExcelWindows) {
      restoreExcelWindows();
      super.createObject(objectFile);
    }

    detectApplicationType();
  }

  /**
   * Same single retry as the CLSID overload; the type is read from the created object afterwards.
   */
  public void createObject(String progID) throws ComException {
    boolean needToRestoreExcelWindows = false;
    try {
      super.createObject(progID);
    } catch (ComException e) {
      switch (e.getHResult()) {
        case -2147024882: // eNoMemory There is insufficient memory to complete this operation.
        case -2147417846: // Application is busy, retry later.
        case -2147418111: // Call was rejected by callee.
          needToRestoreExcelWindows = true;
          break;
        default:
          throw e;
      }
    }
    if (needToRestoreExcelWindows) {
      restoreExcelWindows();
      super.createObject(progID);
    }

    detectApplicationType();
  }

  /**
   * For each window of class XLMAIN, a minimized one is first given a restored placement whose
   * normal rect is built from Progman's right and bottom edges and two zeros. Then End is posted
   * to the first visible child of its XLDESK child, and the saved placement is put back.
   */
  private void restoreExcelWindows() {
    Wnd progman = Wnd.findWindow("Progman");
    Rect progmanRect = progman.getWindowRect();
    List wnds = Wnd.getAllWindows();
    for (int i = 0; i < wnds.size(); i++) {
      Wnd wnd = (Wnd) wnds.get(i);
      String className = wnd.getWindowClassName();
      if (className.equals("XLMAIN")) {
        boolean wasMinimized = wnd.isMinimized();
        WindowPlacement initialPlacement = null;
        if (wasMinimized) {
          initialPlacement = wnd.getWindowPlacement();
          WindowPlacement newPlacement = new WindowPlacement(
              0L, Wnd.ShowWindowCommand.RESTORE.getLongValue(),
              initialPlacement.getMinPosition(),
              initialPlacement.getMaxPosition(),
              new Rect(progmanRect.getRight(), progmanRect.getBottom(), 0, 0));
          wnd.setWindowPlacement(newPlacement);
        }

        // Only the first XLDESK child is examined, and only its first visible, non-null child gets
        // the key.
        List childs = wnd.getChildWindows();
        for (int j = 0; j < childs.size(); j++) {
          Wnd child = (Wnd) childs.get(j);
          String childClassName = child.getWindowClassName();
          if (childClassName.equals("XLDESK")) {
            List childchilds = child.getChildWindows();
            for (int k = 0; k < childchilds.size(); k++) {
              Wnd childchild = (Wnd) childchilds.get(k);
              if (!childchild.isNull() && childchild.isVisible()) {
                sendEndKey(childchild);
                break;
              }
            }
            break;
          }
        }
        if (wasMinimized) {
          wnd.setWindowPlacement(initialPlacement);
        }
      }
    }
  }

  /**
   * In static mode the live object is not resized; each call rescales staticScreenshot to the
   * container bounds, so a 400x300 container gets a 400x300 bitmap that replaces the old
   * screenshot. It throws IllegalStateException if the static copy is missing or has a null
   * handle.
   */
  public void updateClientSide() {
    if (isStaticMode()) {
      if (staticScreenshot == null || staticScreenshot.isNull()) {
        throw new IllegalStateException("The screenshot is null in static mode");
      }

      scaleSiblingWindow();

      Rectangle containerBounds = getContainerBounds();
      Dimension d = new Dimension(containerBounds.width, containerBounds.height);

      // The old handle is freed before the field is reassigned, so repeated resizes do not
      // accumulate bitmaps.
      deleteScreenshot();
      screenshot = BitmapScaler.scale(d, staticScreenshot);

      repaint();
    } else {
      super.updateClientSide();
    }
  }

  /**
   * Posts, without waiting for processing, a key-down then a key-up message with virtual-key code
   * 35 and a zero lParam.
   */
  private void sendEndKey(Wnd wnd) {
    wnd.postMessage(256, 35L, 0L); // WM_KEYDOWN, VK_END
    wnd.postMessage(257, 35L, 0L); // WM_KEYUP, VK_END
  }

  /**
   * Hands getContainedObjectCLSID to the OLE message loop by method name. Any exception, including
   * a failed cast of the result, is logged and leaves OTHER_APPLICATION_TYPE.
   */
  private void detectApplicationType() {
    try {
      final Object o = getOleMessageLoop().doInvokeMethod(this, "getContainedObjectCLSID");
      setApplicationTypeByClassId((CLSID) o);
    } catch (Exception e) {
      logger.error("Unable to detect application type. Some functions may work wrong.", e);
      applicationType = OTHER_APPLICATION_TYPE;
    }
  }

  /**
   * The EXCEL set is checked before the WORD set; everything else counts as OTHER.
   */
  private void setApplicationTypeByClassId(CLSID classID) {
    if (excelClassIds.contains(classID)) {
      applicationType = EXCEL_APPLICATION_TYPE;
      logger.debug("Application type set to Excel");
    } else if (wordClassIds.contains(classID)) {
      applicationType = WORD_APPLICATION_TYPE;
      logger.debug("Application type set to Word");
    } else {
      applicationType = OTHER_APPLICATION_TYPE;
      logger.debug("Application type does not affect behavior");
    }
  }

  /**
   * Only for the WORD type, it queries the dispatch interface and calls SaveAs with the absolute
   * path followed by fifteen unspecified optional parameters, returning HResult(0) on success. A
   * ComException falls back to the inherited save, as do all other types.
   */
  public HResult save(File file) {
    if (applicationType == WORD_APPLICATION_TYPE) {
      try {
        final IDispatchImpl applicationDocDispatch = new IDispatchImpl();
        getOleObject().queryInterface(dispatchIid, applicationDocDispatch);
        final Automation automation = new Automation(applicationDocDispatch);
        final Variant unspecifiedVariant =
            Variant.createUnspecifiedParameter();
        final Variant[] params = new Variant[]{
            new Variant(file.getAbsolutePath()),
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant,
            unspecifiedVariant
        };
        automation.setDispInterface(true);
        automation.invoke("SaveAs", params);
        return new HResult(0);
      } catch (ComException e) {
        logger.error("Failed to save Word Document", e);
        return super.save(file);
      }
    } else {
      return super.save(file);
    }
  }

  /**
   * When the call is rejected, the activated window gets an End key and activation is retried
   * once. A minimized top-level window is first restored with a normal rect built from Progman's
   * right and bottom edges, given 100 ms to paint, then put back. A failed activation leaves the
   * active flag cleared; a second failure is otherwise only logged.
   */
  public void activate() {
    logger.debug("OfficeContainer.activate, isActive? " + isActive());
    // Skipped when already active or in static mode; the process-id lookup at the end runs in
    // every case.
    if (!isActive() && !isStaticMode()) {
      try {
        // The flag is raised before the call and lowered in the catch, so it stays true only if
        // the inherited activate did not throw.
        setActive(true);
        super.activate();
      } catch (ComException e) {
        setActive(false);
        if (e.getHResult() == -2147418111) { // Call was rejected by callee.
          Wnd wnd = getActivatedWindow();
          // Without a recorded activated window no retry happens, and the flag stays false.
          if (wnd != null && !wnd.isNull()) {
            Wnd topLevelWnd = findTopLevelWindow(wnd);
            WindowPlacement initialPlacement = null;
            boolean wasMinimized = topLevelWnd.isMinimized();
            if (wasMinimized) {
              Wnd progman = Wnd.findWindow("Progman");
              Rect progmanRect = progman.getWindowRect();
              initialPlacement = topLevelWnd.getWindowPlacement();
              WindowPlacement newPlacement = new WindowPlacement(
                  0L, Wnd.ShowWindowCommand.RESTORE.getLongValue(),
                  initialPlacement.getMinPosition(),
                  initialPlacement.getMaxPosition(),
                  new Rect(progmanRect.getRight(), progmanRect.getBottom(), 0, 0));
              topLevelWnd.setWindowPlacement(newPlacement);
              try {
                Thread.sleep(100); // wait native excel to paint itself out
              } catch (InterruptedException ie) {
                logger.debug("Failed to wait native Excel to paint itself out", e);
              }
            }
            sendEndKey(wnd);
            if (wasMinimized) {
              topLevelWnd.setWindowPlacement(initialPlacement);
            }
            try {
              setActive(true);
              super.activate();
            } catch (Exception se) {
              setActive(false);
              logger.debug("OfficeContainer.Could not activate object second time", se);
            }

          }
        } else {
          logger.debug("OfficeContainer.Could not activate object", e);
        }
      }
    } else {
      logger.debug("OfficeContainer -- already active");
    }
    // The process id is captured once, from the object window's owner, and kept until
    // destroyObject resets it to 0.
    if (getProcessID() == 0) {
      Wnd wnd = getObjectWindow();
      if (wnd != null && !wnd.isNull()) {
        setProcessID(wnd.getProcessId());
      }
    }
  }

  /**
   * Draws nothing while active; while inactive it draws the screenshot only if its handle is live.
   */
  public void draw() {
    logger.debug("OfficeContainer.draw -- active:" + isActive() + " showing:" + isShowing());
    if (!isActive()) {
      if(screenshot != null && !screenshot.isNull())
        drawBitmap(screenshot);
      else if(screenshot != null)
        logger.debug("OfficeContainer.draw -- screenshot.isNull=true");
    }
  }

  /**
   * After the inherited setup, bit 0x4000000 is cleared from the container window's style; a
   * failure is only logged.
   */
  public void configureSibling() {
    super.configureSibling();

    final Wnd wnd = getContainerWindow();
    try {
      final long windowStyle = wnd.getWindowStyle();
      wnd.setWindowStyle(windowStyle & ~0x4000000L); // WS_CLIPSIBLINGS
    } catch (LastErrorException e) {
       logger.debug("Failed to configure sibling window", e);
    }

  }

  /**
   * Clears the flag before the inherited teardown, then detaches the window listener and resets
   * the type and process id so a later createObject starts from scratch.
   */
  public void destroyObject() {
    setActive(false);
    super.destroyObject();
    if (ancestorWindow != null) {
      ancestorWindow.removeWindowListener(windowListener);
      ancestorWindow = null;
      windowListener = null;
    }
    applicationType = UNDEFINED_APPLICATION_TYPE;
    setProcessID(0);
  }

  public void paint(Graphics g) {
    logger.debug("OfficeContainer.paint -- active:" + isActive() + " showing:" + isShowing());
    draw();
  }

  public boolean isActive() {
    return active;
  }

  /**
   * Runs only while active, and clears the active and deactivated markers first. It then blocks on
   * the OLE message loop to send document-window deactivation to the in-place active object,
   * UI-deactivate the view, in-place deactivate, hide and close the view, and give it a fresh
   * site. A failure in the first two stages is logged and the next stage still runs, but a view
   * failure skips the rest of the view steps, so setDeactivated(true) is reached only when the
   * view sequence completes.
   */
  private void deactivateObject() {
    logger.debug("OfficeContainer.doDeactivate, was active? " + isActive());
    if (isActive()) {
      setActive(false);
      setDeactivated(false);
      try {
        getOleMessageLoop().doInvokeAndWait(new Runnable() {
          public void run() {
            IOleObjectImpl oleObject = getOleObject();

            try {
              IOleInPlaceActiveObjectImpl ipao = new IOleInPlaceActiveObjectImpl((IUnknown)oleObject);
              ipao.onDocWindowActivate(new VariantBool(false));
              ipao.setAutoDelete(false);
              ipao.release();
            } catch (ComException e) {
              getLogger().debug("Failed to deactivate active object", e);
            }

            try {
              IOleDocumentViewImpl view = new IOleDocumentViewImpl((IUnknown) oleObject);
              view.UIActivate(new VariantBool(false));
              try {
                IOleInPlaceObjectImpl inplace = new IOleInPlaceObjectImpl((IUnknown)oleObject);
                inplace.inPlaceDeactivate();
                inplace.setAutoDelete(false);
                inplace.release();
              } catch (ComException e) {
                getLogger().debug("Failed to deactivate in place object", e);
              }
              view.show(new VariantBool(false));
              view.closeView(new Int32(0));
              view.setInPlaceSite(new IOleInPlaceSiteImpl());
              view.setAutoDelete(false);
              view.release();
              setDeactivated(true);
              setComponentDisplayed(false);
            } catch (ComException e) {
              getLogger().debug("Failed to deactivate OLE document view", e);
            }
          }
        });
      } catch (Exception e) {
        logger.error("OfficeContainer.Failed to perform deactivation", e);
      }
    }
  }

  /**
   * Plain field update that logs every call, including no-ops; no listeners are notified.
   */
  public void setActive(boolean active) {
    logger.debug("OfficeContainer.setActive: " + active);
    if (this.active == active) {
      return;
    }
    this.active = active;
  }

  /**
   * Entering static mode takes a fresh screenshot, which must be a DDBitmap or the cast throws,
   * keeps a DIBitmap copy of it, hides the object with verb -3 and deactivates it. Leaving runs
   * verb -5 and deletes the copy. Setting the same value does nothing. The field is written only
   * after these steps, so isStaticMode still reports the old value while they run.
   */
  public void setStaticMode(boolean staticMode) {
    if (staticMode == this.staticMode) {
      return;
    }
    if (staticMode) {
      updateScreenshot();
      staticScreenshot = new DIBitmap((DDBitmap) screenshot);
      doVerb(-3); // OLEIVERB_HIDE
      deactivateObject();
    } else {
      doVerb(-5); // OLEIVERB_INPLACEACTIVATE
      if (staticScreenshot != null && !staticScreenshot.isNull()) {
        try {
          staticScreenshot.deleteObject();
        } catch (LastErrorException e) {
          logger.error("OfficeContainer.Failed to delete cashed screenshot", e);
        }
        staticScreenshot = null;
      }
    }
    this.staticMode = staticMode;
    if (this.staticMode) {
      repaint();
    }
  }

  public boolean isStaticMode() {
    return staticMode;
  }

  private void updateScreenshot() {
    logger.debug("OfficeContainer.updateScreenshot");
    deleteScreenshot();
    screenshot = takeScreenshot();
  }

  /**
   * Frees the native handle but leaves the field on the deleted bitmap; both callers reassign it
   * immediately.
   */
  private void deleteScreenshot() {
    if (screenshot != null && !screenshot.isNull()) {
      try {
        screenshot.deleteObject();
      } catch (LastErrorException e) {
        logger.error("OfficeContainer.Failed to delete screenshot", e);
      }
    }
  }

  /**
   * Sets auto-activation on container visibility and installs the focus listener, the hierarchy
   * listener and the timer. The window listener is only created here and gets attached later, when
   * the hierarchy listener sees a parent change.
   */
  private void initListeners() {
    setAutoActivateMode(OleContainer.AutoActivateMode.OnContainerVisible);
    addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // Acts only outside static mode and only when the recorded ancestor window is the active
        // window, so nothing happens before the hierarchy listener has recorded an ancestor.
        if (!isStaticMode() && getAncestorWindow(OfficeContainer.this) != null && getAncestorWindow(OfficeContainer.this).isActive()) {
          if (!isActive()) {
            activate();
          }
          final Wnd window = getObjectWindow();
          focusObjectWindow(window);
        }
      }

      public void focusLost(FocusEvent e) {
        // Refreshes the bitmap so draw has a current image once the object is deactivated.
        updateContainerScreenshot(OfficeContainer.this);
      }
    });

    windowListener = new WindowAdapter() {
      // EXCEL type only: when the foreground's top-level window has class TaskSwitcherWnd while
      // the object is active, it forgets the activated window, takes a screenshot, deactivates and
      // starts the activation timer.
      public void windowDeactivated(WindowEvent e) {
        if (getApplicationType(OfficeContainer.this) == EXCEL_APPLICATION_TYPE) {
          final Wnd activeWnd = Wnd.getForegroundWindow();
          if (activeWnd != null) {
            Wnd topLevelWindow = findContainerTopLevelWindow(OfficeContainer.this, activeWnd);
            if (topLevelWindow.getWindowClassName().equals("TaskSwitcherWnd") && isActive()) {
              setActivatedWindow(null);
              updateContainerScreenshot(OfficeContainer.this);
              deactivateContainer(OfficeContainer.this);
              getActivationTimer(OfficeContainer.this).start();
            }
          }
        }
      }
      public void windowActivated(WindowEvent e) {
        if (isFocused()) {
          handleWindowActivation();
          if (getApplicationType(OfficeContainer.this) == EXCEL_APPLICATION_TYPE && !isActive()) {
            activate();
          }
        }
      }
    };
    addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        // Displayability changes are ignored. On a parent change with a window ancestor, the
        // listener is moved from the old ancestor to the new one; with no ancestor, the old
        // attachment is left as it is.
        FlagSet changeFlags = new FlagSet(e.getChangeFlags());
        if (changeFlags.contains(HierarchyEvent.DISPLAYABILITY_CHANGED)) {
          return;
        }
        if (changeFlags.contains(HierarchyEvent.PARENT_CHANGED)) {
          final Window ancestorWindow;
          if ((ancestorWindow = SwingUtilities.getWindowAncestor(OfficeContainer.this)) != null) {
            if (getAncestorWindow(OfficeContainer.this) != null) {
              getAncestorWindow(OfficeContainer.this).removeWindowListener(getWindowListener(OfficeContainer.this));
            }
            setAncestorWindow(OfficeContainer.this, ancestorWindow);
            getAncestorWindow(OfficeContainer.this).addWindowListener(getWindowListener(OfficeContainer.this));
          }
        }
      }
    });

    // Every 100 ms it checks whether the foreground window is the hosted application's window in
    // the recorded process. If so, it records the first visible child of that window's first
    // XLDESK child and stops. The timer also stops once the object is active. While processId is
    // still 0, the process check does not match real windows.
    activationTimer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final Wnd activeWnd = Wnd.getForegroundWindow();
        if (activeWnd != null && !activeWnd.isNull()) {
          if (isContainerApplicationWindow(OfficeContainer.this, activeWnd) && activeWnd.getProcessId() == getProcessID()) {
            final List wndList = activeWnd.getChildWindows();
            for (Iterator iterator = wndList.iterator(); iterator.hasNext();) {
              Wnd childWnd = (Wnd) iterator.next();
              if (childWnd.getWindowClassName().equals("XLDESK")) {
                final List childList = childWnd.getChildWindows();
                for (Iterator childIterator = childList.iterator(); childIterator.hasNext();) {
                  Wnd wnd = (Wnd) childIterator.next();
                  if (!wnd.isNull() && wnd.isVisible()) {
                      setActivatedWindow(wnd);
                    ((Timer)e.getSource()).stop();
                    break;
                  }
                }
                break;
              }
            }
          }
        }
        if (isActive()) {
          ((Timer)e.getSource()).stop();
        }
      }
    });
  }

  /**
   * EXCEL: true if the window's own class starts with EXCEL, otherwise the top-level class must
   * start with XLMAIN. WORD: the top-level class must start with OpusApp. Other types are always
   * false. The EXCEL prefix test runs before the null and validity check.
   */
  private boolean isApplicationWindow(Wnd wnd) {
    final String classPrefix;
    if (applicationType == EXCEL_APPLICATION_TYPE) {
      classPrefix = "XLMAIN";
      if (wnd.getWindowClassName().startsWith("EXCEL")) {
        return true;
      }
    } else if (applicationType == WORD_APPLICATION_TYPE) {
      classPrefix = "OpusApp";
    } else {
      return false;
    }
    boolean rc = false;
    if (!wnd.isNull() && wnd.isWindow()) {
      rc = findTopLevelWindow(wnd).getWindowClassName().startsWith(classPrefix);
    }
    return rc;
  }

  /**
   * Returns CLSID of the contained OLE object.
   * @return CLSID of the contained OLE object
   */
  public CLSID getContainedObjectCLSID() {
    return getOleObject().getUserClassID();
  }


  /**
   * Climbs while the current window has the child style and a non-null parent. Example: child C of
   * frame F, where F lacks the child style: top becomes F, then F's missing child style ends the
   * loop and F is returned.
   */
  private Wnd findTopLevelWindow(Wnd wnd) {
    Wnd top = wnd;
    Wnd parent = wnd.getParent();
    // 0x40000000 - WS_CHILD
    while (!parent.isNull() &&
        ((top.getWindowStyle() & 0x40000000L) == 0x40000000L)) {
        top = parent;
        parent = parent.getParent();
    }
    return top;
  }

  public Wnd getActivatedWindow() {
    return activatedWindow;
  }

  public void setActivatedWindow(Wnd wnd) {
    activatedWindow = wnd;
  }

  public int getProcessID() {
    return processId;
  }

  public void setProcessID(int processId) {
    this.processId = processId;
  }

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so callers need no
   * checked handling.
   */
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The static helpers from here on give the anonymous listeners access to private members through
   * an explicit container argument.
   */
  public static void deactivateContainer(OfficeContainer container) {
    container.deactivateObject();
  }

  public static Logger getLogger() {
    return logger;
  }

  public static Window getAncestorWindow(OfficeContainer container) {
    return container.ancestorWindow;
  }

  public static void updateContainerScreenshot(OfficeContainer container) {
    container.updateScreenshot();
  }

  public static int getApplicationType(OfficeContainer container) {
    return container.applicationType;
  }

  public static Wnd findContainerTopLevelWindow(OfficeContainer container, Wnd wnd) {
    return container.findTopLevelWindow(wnd);
  }

  public static Timer getActivationTimer(OfficeContainer container) {
    return container.activationTimer;
  }

  public static WindowAdapter getWindowListener(OfficeContainer container) {
    return container.windowListener;
  }

  /**
   * Returns the window just stored.
   */
  public static Window setAncestorWindow(OfficeContainer container, Window window) {
    return container.ancestorWindow = window;
  }

  public static boolean isContainerApplicationWindow(OfficeContainer container, Wnd wnd) {
    return container.isApplicationWindow(wnd);
  }
}
