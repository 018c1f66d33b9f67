package com.jniwrapper.win32.ie.event;

/**
 * Listens for the status of the page: its title.
 */
public interface StatusListener {

  void titleChanged(String title);
}
