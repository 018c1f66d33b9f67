package com.jniwrapper.win32.ui;

/**
 * Stand-in for the Win32 bridge library's window handle (HWND). It only identifies a window.
 */
public class Wnd {
}
