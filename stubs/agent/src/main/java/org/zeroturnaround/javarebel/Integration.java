package org.zeroturnaround.javarebel;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the agent's SDK: where plug-ins register their processors by class name, and where
 * the agent looks them up as classes load.
 */
public class Integration {

  private static final Logger log = LoggerFactory.getLogger("Agent");

  private final Map<String, ClassBytecodeProcessor> processors = new ConcurrentHashMap<String, ClassBytecodeProcessor>();
  private final Map<String, ClassLoader> loaders = new ConcurrentHashMap<String, ClassLoader>();

  public void addIntegrationProcessor(String className, ClassBytecodeProcessor processor) {
    log.info("Registered processor for {}", className);
    processors.put(className, processor);
  }

  public void addIntegrationProcessor(String[] classNames, ClassBytecodeProcessor processor) {
    for (String className : classNames) {
      addIntegrationProcessor(className, processor);
    }
  }

  /** The processor applies only to classes of the given loader or of its descendants. */
  public void addIntegrationProcessor(ClassLoader classLoader, String className, ClassBytecodeProcessor processor) {
    loaders.put(className, classLoader);
    addIntegrationProcessor(className, processor);
  }

  /** The host's side: the processor registered for a class that the given loader is loading. */
  public ClassBytecodeProcessor getProcessor(ClassLoader classLoader, String className) {
    ClassLoader bound = loaders.get(className);
    if (bound != null) {
      ClassLoader loader = classLoader;
      while (loader != null && loader != bound) {
        loader = loader.getParent();
      }
      if (loader == null) {
        return null;
      }
    }
    return processors.get(className);
  }

  /**
   * The named resource from each workspace folder that the system property agent.workspaceFolders
   * lists (separated as class paths are), then the loader's own.
   */
  public Enumeration<URL> getTransparentResources(ClassLoader classLoader, String name) throws IOException {
    List<URL> urls = new ArrayList<URL>();
    for (String folder : System.getProperty("agent.workspaceFolders", "").split(File.pathSeparator)) {
      File file = new File(folder, name);
      if (!folder.isEmpty() && file.exists()) {
        urls.add(file.toURI().toURL());
      }
    }
    urls.addAll(Collections.list(classLoader.getResources(name)));
    return Collections.enumeration(urls);
  }
}
