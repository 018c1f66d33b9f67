package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ui.Wnd;

/**
 * Shows the page's message boxes: alert, confirm and script errors.
 */
public interface DialogEventHandler {

  /**
   * @param mb_type message box type flags (MB_*)
   * @return the dialog result code: 1 for OK, 2 for CANCEL, 6 for YES, 7 for NO
   */
  int showDialog(Wnd wnd, String title, String message, int mb_type);
}
