package org.zeroturnaround.javarebel.support;

import java.net.URL;

/** Stand-in of the agent's SDK: URL helpers. */
public class ResourceUtils {

  public static boolean isFileURL(URL url) {
    return "file".equals(url.getProtocol());
  }
}
