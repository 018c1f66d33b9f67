package com.jniwrapper.win32.ie;

/**
 * Takes a single value, so several results must be combined into one.
 */
public interface JavaScriptCallbackFunction {
  /**
   * Invokes javascript callback.
   *
   * @param returnValue return value in this function
   */
  void invoke(Object returnValue);
}
