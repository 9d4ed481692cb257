package org.zeroturnaround.jrebel.adf.core;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelServletContext;
import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.integration.monitor.MonitoredResource;
import org.zeroturnaround.javarebel.integration.util.ReRunThrottler;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;
import org.zeroturnaround.javarebel.support.ResourceUtils;

/**
 * Keeps track of the metadata resources that are being read by ADF.
 * <p>
 * Each metadata resource with a file URL is added as a monitored resource.
 * <p>
 * There is some special logic in here, that detects the modification
 * of a binding resource and then marks the corresponding definitions as dirty.
 */
public class ResourceMonitor {

  // Instances of ResourceMonitor. ServletContext as a key, reference as a value
  private static final Map<ServletContext, ResourceMonitor> instances = new WeakHashMap<ServletContext, ResourceMonitor>();
  /**
   * Limits how often shouldUpdate scans every monitored resource.
   */
  private final ReRunThrottler throttler = new ReRunThrottler();
  private final Logger log = LoggerFactory.getLogger(AdfCorePlugin.PRODUCT_PREFIX);

  // Held weakly, as this monitor is the value of its own context's entry in instances.
  private final WeakReference<ServletContext> context;

  /**
   * Keeps resources that exist on disk. URL string as key, MonitoredResource as value
   */

  private final Map<String, MonitoredResource> monitoredResources = new HashMap<String, MonitoredResource>();
  /**
   * Thread local to handle registering additional resources. Used to catch correlation between
   * an additional resource path and a definition that uses it, when resources are loaded from getResource() call.
   * This is needed to mark the definition as dirty if the file with additional properties changes.
   */

  private final ThreadLocal<List<String>> threadLocalResourceStack = new ThreadLocal<List<String>>() {
    @Override
    protected List<String> initialValue() {
      return new ArrayList<String>();
    }
  };

  /**
   * URL string to the definitions that were loaded while that resource was entered. A set is
   * emptied once its definitions are marked dirty.
   */
  private final Map<String, Set<JrDCBindingContainerDef>> urlToDefinitionMap = new ConcurrentHashMap<String, Set<JrDCBindingContainerDef>>();
  /**
   * Per asker id, the lastDirtyStateFound value that asker has already been told about.
   */
  private final ConcurrentHashMap<String, Long> dirtyCheckRegistry = new ConcurrentHashMap<String, Long>(); // using concurrent to avoid locking

  /**
   * 0 means no scan has found a modification yet. Otherwise it holds the millisecond time of the
   * last scan that did.
   */
  private volatile Long lastDirtyStateFound = 0L;

  public ResourceMonitor(ServletContext context) {
    this.context = new WeakReference<ServletContext>(context);
  }

  /**
   * Synchronized because WeakHashMap is not thread-safe. Yields exactly one monitor per
   * ServletContext.
   */
  public synchronized static ResourceMonitor getInstance(ServletContext context) {
    ResourceMonitor resourceMonitor = instances.get(context);
    if (resourceMonitor == null) {
      resourceMonitor = new ResourceMonitor(context);
      instances.put(context, resourceMonitor);
    }
    return resourceMonitor;
  }

  /**
   * Returns true if a modification was found since this asker last got true, so each asker hears
   * about each change once. Example: asker A scans at t=1000 and finds a change. Asker B's
   * registry value is then 0, which is less than 1000, so B gets true and records 1000 without
   * scanning or being throttled.
   */
  public boolean shouldUpdate(String askerId) {
    boolean dirty = false;

    // if there were some dirty definitions after last dirty check
    if (lastDirtyStateFound != 0L) {
      // if we asked dirty state after last dirty state was found by any of the checkers
      // we don't have to search resource, we know the state already
      // as dirty check is expensive, this improves performance

      // if insert is performed, dirtyCheckRegistry.putIfAbsent will set value to 0
      dirtyCheckRegistry.putIfAbsent(askerId, 0L);

      // did this checker get the dirty state?
      if (dirtyCheckRegistry.get(askerId) < lastDirtyStateFound) {
        dirtyCheckRegistry.put(askerId, lastDirtyStateFound);
        return true;
      }
    }

    // A throttled call reports false even if files changed. The change is left for a later scan.
    if (throttler.shouldThrottle()) return false;

    synchronized (monitoredResources) {
      for (Map.Entry<String, MonitoredResource> entry : monitoredResources.entrySet()) {
        if (entry.getValue().modified()) {
          dirty = true;
          checkIfResourceHasDefinitionsAndMarkThemDirty(entry.getKey());
          log.info("ADF metadata resource modified: {}", entry.getValue());
        }
      }

      if (dirty) {
        // The timestamp is set under the lock, after all dirty definitions are marked.
        lastDirtyStateFound = System.currentTimeMillis();
        // record that this checker has already got the dirty state
        dirtyCheckRegistry.put(askerId, lastDirtyStateFound);
      }
    }
    return dirty;
  }

  private void checkIfResourceHasDefinitionsAndMarkThemDirty(String urlStr) {
    Set<JrDCBindingContainerDef> set = urlToDefinitionMap.get(urlStr);
    if (set != null) {
      // Held while iterating, as registerDefinition may add to the set from another thread.
      synchronized (set) {
        for (JrDCBindingContainerDef definitionContainer : set) {
          definitionContainer.jrSetDirty();
        }
        if (!set.isEmpty()) {
          log.info("Marking definitions dirty: " + set);
        }
        // Cleared so a definition is marked only once per registration. It must be registered again
        // through registerDefinition to be tracked again.
        set.clear();
      }
    }
  }

  public void addMonitoredResource(URL url) {
    // Monitoring is a no-op unless the context is a RebelServletContext. Null and non-file URLs
    // are ignored too.
    if (!(context.get() instanceof RebelServletContext)) return;
    if (url == null) return;
    if (!isWatchableResource(url)) return;

    String urlStr = url.toString();
    synchronized (monitoredResources) {
      // Duplicate URLs are ignored, and the first MonitoredResource is kept.
      if (!monitoredResources.containsKey(urlStr)) {
        log.info("ADF metadata resource will be monitored: {}", urlStr);
        Resource resource = ResourceUtil.asResource(url);
        MonitoredResource monitoredResource = new MonitoredResource(resource);
        monitoredResources.put(urlStr, monitoredResource);
      }
    }
  }

  private boolean isWatchableResource(URL url) {
    return ResourceUtils.isFileURL(url);
  }

  /**
   * Purges a certain DefinitionContextStandard map from definitions that are dirty - their binding file has changed.
   *
   * @param defContext Purges definition context standard matching to a given container.
   */
  public void purgeDefinitionContextStandardMap(JrDefinitionContextStandard defContext) {
    Map<String, Object> map = defContext.jrGetDefinitionMap();

    // Keys are collected first and removed afterwards, so the map is not modified while it is
    // iterated.
    List<String> dirtyKeys = new ArrayList<String>();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      Object obInfo = entry.getValue();
      Object def = defContext.jrGetUnderlyingDefinition(obInfo);
      if (def instanceof JrDCBindingContainerDef) {

        JrDCBindingContainerDef bindingContainerDef = (JrDCBindingContainerDef) def;
        if (bindingContainerDef.jrIsDirty()) {
          dirtyKeys.add(entry.getKey());
        }
      }
    }

    for (String key : dirtyKeys) {
      Object def = map.remove(key);
      log.info("Removing a cached definition with key: {} ({})", key, def.toString());
    }
  }

  /**
   * Registers a correlation between the resources currently entered on this thread
   * and a DCBindingContainerDef that uses them.
   *
   * @param definitionObj the definition to bind; ignored unless it is a JrDCBindingContainerDef
   */
  public void registerDefinition(Object definitionObj) {
    // Binds the definition to every resource path currently entered on this thread, including
    // outer nested ones. A change to any of them then marks it dirty. Paths the context cannot
    // resolve are skipped.
    if (definitionObj instanceof JrDCBindingContainerDef) {
      JrDCBindingContainerDef definition = (JrDCBindingContainerDef) definitionObj;
      List<String> resourceStack = threadLocalResourceStack.get();
      ServletContext context = this.context.get();
      for (String resourcePath : resourceStack) {
        URL resource;
        try {
          resource = context != null ? context.getResource(resourcePath) : null;
        } catch (MalformedURLException e) {
          log.warn("Unable to find resource " + resourcePath);
          continue;
        }
        if (resource == null) {
          continue;
        }
        String urlStr = resource.toString();
        Set<JrDCBindingContainerDef> set;
        // Makes the get-then-put atomic, so two threads binding the same URL share one set.
        synchronized (urlToDefinitionMap) {
          set = urlToDefinitionMap.get(urlStr);
          if (set == null) {
            set = Collections.synchronizedSet(new HashSet<JrDCBindingContainerDef>());
            urlToDefinitionMap.put(urlStr, set);
          }
        }

        log.info("Binding " + definition + " to url " + urlStr);
        set.add(definition);
      }
    }
  }

  /**
   * Must be balanced by exitResource on the same thread, or later definitions get bound to stale
   * paths.
   */
  public void enterResource(String resourcePath) {
    threadLocalResourceStack.get().add(resourcePath);
  }

  /**
   * Pops the most recently entered path. An unbalanced exit only logs a warning and leaves the
   * stack empty.
   */
  public void exitResource() {
    List<String> list = threadLocalResourceStack.get();
    if (list.isEmpty()) {
      log.warn("Something went wrong, trying to exit non-existing resource.", new Exception());
      return;
    }
    list.remove(list.size() - 1);
  }
}
