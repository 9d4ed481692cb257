package oracle.mds.persistence;

import java.io.IOException;
import java.net.URL;

/** Stand-in of MDS: a metadata document, with its URL and its content. */
public interface PDocument {

  URL getURL();

  String getContent() throws IOException;
}
