package oracle.mds.internal.persistence;

import java.io.IOException;
import java.net.URL;

import oracle.mds.persistence.PDocument;

/** Stand-in of MDS: a document that passes everything on to another document. */
public class DelegatingPDocument implements PDocument {

  private final PDocument mDelegate;

  public DelegatingPDocument(PDocument delegate) {
    mDelegate = delegate;
  }

  public URL getURL() {
    return mDelegate.getURL();
  }

  public String getContent() throws IOException {
    return mDelegate.getContent();
  }
}
