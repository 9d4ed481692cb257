package oracle.mds.core;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import oracle.mds.internal.core.MDSContext;
import oracle.mds.internal.persistence.file.URLPDocument;
import oracle.mds.persistence.PContext;

/** Stand-in of MDS: reads documents by name through the ServletContext and caches what it read. */
public class MDSInstance {

  private final PContext mPContext;
  private final Map<String, String> mCache = new ConcurrentHashMap<String, String>();

  public MDSInstance(PContext pContext) {
    mPContext = pContext;
  }

  public MDSSession createSession() {
    return new MDSSession(this, new MDSContext(mPContext));
  }

  /** @return the document's content, or null when there is no document of that name */
  public String getMetadataObject(String name) throws IOException {
    String content = mCache.get(name);
    if (content == null) {
      URL url = ((ServletContext) mPContext.getServletContextAsObject()).getResource(name);
      if (url == null) {
        return null;
      }
      content = new URLPDocument(url).getContent();
      mCache.put(name, content);
    }
    return content;
  }

  public void clearCache() {
    mCache.clear();
  }
}
