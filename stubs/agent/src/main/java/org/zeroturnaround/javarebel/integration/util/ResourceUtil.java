package org.zeroturnaround.javarebel.integration.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.support.ResourceUtils;

/** Stand-in of the agent's SDK: resources over URLs. */
public class ResourceUtil {

  /** Only a file URL has a modification time here; any other reads as 0. */
  public static Resource asResource(final URL url) {
    return new Resource() {
      public long lastModified() {
        try {
          return ResourceUtils.isFileURL(url) ? new File(url.toURI()).lastModified() : 0;
        } catch (URISyntaxException e) {
          return 0;
        }
      }

      public String toString() {
        return url.toString();
      }
    };
  }
}
