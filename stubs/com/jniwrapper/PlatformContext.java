package com.jniwrapper;

/**
 * Stand-in for the Win32 bridge library's platform query, read from the os.name and os.arch
 * system properties.
 */
public final class PlatformContext {

  private PlatformContext() {
  }

  public static boolean isWindows() {
    return System.getProperty("os.name").startsWith("Windows");
  }

  public static boolean isX64() {
    String arch = System.getProperty("os.arch");
    return arch.equals("amd64") || arch.equals("x86_64");
  }
}
