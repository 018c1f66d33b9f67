/*
 * Keeps one process-wide registry of CBT hook listeners and ties the native Hook.CBT lifetime to
 * it: the hook is installed when a listener is first added and uninstalled once the list empties.
 * A shutdown hook registered in the private constructor also uninstalls it when the JVM exits.
 */
package com.jniwrapper.win32.ie;

import com.jniwrapper.win32.hook.CBTHookListener;
import com.jniwrapper.win32.hook.Hook;

import java.util.ArrayList;
import java.util.List;

public class CBTHookProvider {
  private final List<CBTHookListener> listeners = new ArrayList<CBTHookListener>();

  private static final CBTHookProvider instance = new CBTHookProvider();

  public static CBTHookProvider getInstance() {
    return instance;
  }

  private CBTHookProvider() {
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
      public void run() {
        if (Hook.CBT.isInstalled()) {
          Hook.CBT.uninstall();
        }
      }
    }));
  }

  public void addCBTHookListener(CBTHookListener listener) {
    // Duplicates are ignored, so each listener is handed to Hook.CBT only once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
      Hook.CBT.addListener(listener);
      if (!Hook.CBT.isInstalled()) {
        Hook.CBT.install();
      }
    }
  }

  public void removeCBTHookListener(CBTHookListener listener) {
    listeners.remove(listener);
    Hook.CBT.removeListener(listener);
    if (listeners.isEmpty() && Hook.CBT.isInstalled()) {
      Hook.CBT.uninstall();
    }
  }
}
