package com.teamdev.jxbrowser.prompt;

/**
 * How the user closed a dialog.
 */
public enum CloseStatus {
  OK,
  CANCEL
}
