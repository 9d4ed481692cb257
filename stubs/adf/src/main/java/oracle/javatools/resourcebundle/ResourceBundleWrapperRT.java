package oracle.javatools.resourcebundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/** Stand-in of ADF: a resource bundle read from a properties file at a URL. */
public class ResourceBundleWrapperRT extends ResourceBundle {

  private final Properties mProperties = new Properties();

  public void setURL(URL url) throws IOException {
    InputStream in = url.openStream();
    try {
      mProperties.clear();
      mProperties.load(in);
    } finally {
      in.close();
    }
  }

  protected Object handleGetObject(String key) {
    return mProperties.getProperty(key);
  }

  public Enumeration<String> getKeys() {
    return (Enumeration) mProperties.keys();
  }
}
