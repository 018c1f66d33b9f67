package com.jniwrapper.win32.ie.event;

/**
 * Implements {@link StatusListener} with an empty body, to override what is needed.
 */
public abstract class StatusEventAdapter implements StatusListener {

  public void titleChanged(String title) {

  }
}
