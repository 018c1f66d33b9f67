package com.jniwrapper.win32.ie;

/**
 * Invoke returns nothing, so results must go back through the callback.
 */
public interface BrowserAsyncFunction {
  /**
   * Override this method to implement some function.
   *
   * @param callback   callback function (javascript)
   * @param parameters parameters of this function
   */
  void invoke(JavaScriptCallbackFunction callback, Object[] parameters);
}
