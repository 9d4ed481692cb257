package oracle.mds.core;

import java.io.IOException;

/** Stand-in of MDS: resolves metadata objects by name in a session. */
public class MOResolver {

  public static String getMetadataObjects(String name, MDSSession session) throws IOException {
    return session.getMDSInstance().getMetadataObject(name);
  }
}
