package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ie.NewWindowAction;

/**
 * Decides where a window that the page opens goes.
 */
public interface NewWindowEventHandler {

  NewWindowAction newWindow();
}
