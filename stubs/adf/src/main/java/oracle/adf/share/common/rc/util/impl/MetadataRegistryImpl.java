package oracle.adf.share.common.rc.util.impl;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** Stand-in of ADF: finds the registry files of that name on the class path. */
public class MetadataRegistryImpl {

  public List<URL> visitRegistryPaths(String name) throws IOException {
    return Collections.list(getClass().getClassLoader().getResources(name));
  }
}
