package oracle.mds.internal.persistence.file;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import oracle.mds.persistence.PDocument;

/** Stand-in of MDS: a document read from its URL. */
public class URLPDocument implements PDocument {

  private final URL mURL;

  public URLPDocument(URL url) {
    mURL = url;
  }

  public URL getURL() {
    return mURL;
  }

  public String getContent() throws IOException {
    InputStream in = mURL.openStream();
    try {
      Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
      return scanner.hasNext() ? scanner.next() : "";
    } finally {
      in.close();
    }
  }
}
