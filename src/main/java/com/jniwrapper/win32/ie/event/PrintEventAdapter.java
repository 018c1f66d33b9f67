package com.jniwrapper.win32.ie.event;

/**
 * The <code>PrintEventAdapter</code> abstract class allows to implement {@link com.jniwrapper.win32.ie.event.PrintEventListener} without having
 * to implement all methods
 */
public abstract class PrintEventAdapter implements PrintEventListener{

  /**
   * Called while Internet Explorer performs tear down of print template for javascript window.print()
   */
  public void onPrintTemplateTeardown() {

  }

  /**
   * Called when Internet Explorer instantiates the print template for javascript window.print()
   */
  public void onPrintTemplateInstantiation() {

  }
}
