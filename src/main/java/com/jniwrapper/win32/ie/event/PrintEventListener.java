package com.jniwrapper.win32.ie.event;

/**
 * Listens for Print Event events
 *
 */
public interface PrintEventListener {

  /**
   * Called while Internet Explorer performs tear down of print template for javascript window.print()
   */
  void onPrintTemplateTeardown();

  /**
   * Called when Internet Explorer instantiates the print template for javascript window.print()
   */
  void onPrintTemplateInstantiation();

}
