/*
 * Runs the patched ADF classes as an application would and checks the jobs the plug-in's
 * processors added. Documents read through MDS go under watch, and a changed file makes the next
 * request purge the page definitions tied to it. Phase listeners, the lifecycle context builder,
 * resource bundles and registry lookups are also checked as patched. setUp gives each test a fresh
 * web root, a ServletContext over it made current in ADF, and a request handler. Files are written
 * through write(), which moves the modification time forward so a rewrite counts as a change, and
 * tests that meet the monitor's throttle wait it out with awaitCheckInterval().
 */
package org.zeroturnaround.jrebel.adf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.servlet.ServletContext;

import host.WebRootContext;
import oracle.adf.controller.ActivityId;
import oracle.adf.controller.TaskFlowId;
import oracle.adf.controller.ViewPortContext;
import oracle.adf.controller.internal.binding.DCTaskFlowBinding;
import oracle.adf.controller.internal.binding.RegionUtils;
import oracle.adf.controller.internal.binding.TaskFlowRegionModel;
import oracle.adf.controller.v2.context.LifecycleContextBuilder;
import oracle.adf.controller.v2.lifecycle.PagePhaseListener;
import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainerDef;
import oracle.adf.model.servlet.HttpBindingRequestHandler;
import oracle.adf.share.ADFContext;
import oracle.adf.share.Environment;
import oracle.adf.share.common.rc.util.impl.MetadataRegistryImpl;
import oracle.adfinternal.controller.application.model.FacesContextFactoryImpl;
import oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl;
import oracle.adfinternal.controller.lifecycle.ADFLifecycleImpl;
import oracle.adfinternal.controller.metadata.provider.MdsMetadataResourceProvider;
import oracle.javatools.resourcebundle.ResourceBundleWrapperRT;
import oracle.jbo.mom.DefinitionContext;
import oracle.jbo.mom.DefinitionContextStandard;
import oracle.jbo.uicli.mom.JUMetaObjectManager;
import oracle.mds.core.MDSInstance;
import oracle.mds.internal.persistence.DelegatingPDocument;
import oracle.mds.internal.persistence.file.URLPDocument;
import oracle.mds.persistence.PContext;
import oracle.mds.persistence.PDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;
import org.zeroturnaround.javarebel.integration.util.MonitorUtil;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

/**
 * Each job of the plug-in, run on the stand-in ADF as the stand-in agent patched it when
 * the plug-in's preinit() registered its processors; then the rules those jobs rest on.
 */
public class AdfCorePluginTest {

  /**
   * A new folder for each test serves as the web root, so files written by one test are not seen
   * by another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The tests inspect the monitor that ResourceMonitor.getInstance returns for this context.
   */
  private ServletContext context;
  private HttpBindingRequestHandler handler;

  @Before
  public void setUp() {
    context = WebRootContext.create(tmp.getRoot());
    // ADFContext.current is static, so it is set again for each test; otherwise it would still
    // hold the previous test's context and web root.
    ADFContext.setCurrent(new ADFContext(new Environment(context)));
    // The tests call isPageViewable on this handler to play the start of a request, the point
    // where edited definitions are purged.
    handler = new HttpBindingRequestHandler(context);
  }

  @Test
  public void pluginIsEnabledWhereMdsIsFoundAndEveryListedClassIsPatched() throws Exception {
    final ClassLoader loader = getClass().getClassLoader();
    // The lookup turns a class name into its class-file resource, so
    // oracle.mds.internal.persistence.file.URLPDocument becomes
    // oracle/mds/internal/persistence/file/URLPDocument.class; a lookup that finds nothing gives
    // false, as the last test shows.
    assertTrue(new AdfCorePlugin().checkDependencies(loader,
        name -> ResourceUtil.asResource(loader.getResource(name.replace('.', '/') + ".class"))));
    // Each entry is a class name and one member the patching adds to it, split by a single space;
    // the member may be a method or a field, since JR_JUMOM_DEF is read as a field further down.
    String[] patched = {"oracle.mds.internal.persistence.file.URLPDocument jrGetResourceMonitor",
        "oracle.mds.internal.persistence.DelegatingPDocument jrGetResourceMonitor",
        "oracle.jbo.mom.DefinitionManager jrClearSessionDefCache",
        "oracle.adf.model.BindingRequestHandler jrGetServletContext",
        "oracle.adf.model.servlet.HttpBindingRequestHandler jrGetServletContext",
        "oracle.adfinternal.controller.metadata.provider.MdsMetadataResourceProvider jrLog",
        "oracle.adfinternal.controller.lifecycle.ADFLifecycleImpl jrLog",
        "oracle.adfinternal.controller.application.model.FacesContextFactoryImpl jrLifecycleContextBuilder",
        "oracle.mds.core.MDSSession jrGetMDSContext",
        "oracle.adf.model.binding.DCBindingContainerDef jrIsDirty",
        "oracle.adf.controller.internal.binding.TaskFlowRegionModel __getCurrentBindingContainer",
        "oracle.adf.model.BindingContext __findBindingContainerByPath",
        "oracle.adf.controller.internal.binding.RegionUtils jrFindBindingContainerDefByPath",
        "oracle.jbo.mom.DefinitionContextStandard jrPurgeCache",
        "oracle.adf.controller.internal.binding.DCTaskFlowBinding __getViewPort",
        "oracle.jbo.uicli.mom.JUMetaObjectManager JR_JUMOM_DEF",
        "oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl jrLog",
        "oracle.javatools.resourcebundle.ResourceBundleWrapperRT beforeRequest"};
    for (String entry : patched) {
      String[] classAndMember = entry.split(" ");
      Class<?> type = Class.forName(classAndMember[0]);
      // Only declared members are searched, so a member that exists only on a superclass does not
      // satisfy an entry.
      assertTrue(entry, Stream.concat(Arrays.stream(type.getDeclaredMethods()), Arrays.stream(type.getDeclaredFields()))
          .anyMatch(member -> member.getName().equals(classAndMember[1])));
    }
  }

  @Test
  public void readingAFileDocumentPutsItUnderWatch() throws Exception {
    // page is read directly and other only through a delegating document, so both kinds of read
    // are covered.
    final URL page = write("/page.xml", "v1").toURI().toURL();
    final URL other = write("/other.xml", "v1").toURI().toURL();
    // This URL points into the runtime's class archive rather than at a file, so reading it must
    // add nothing to the watch.
    URL notAFile = Object.class.getResource("Object.class");
    new URLPDocument(page).getContent();
    // The delegate returns fixed text, so its URL is the only thing that links this read to
    // other.xml.
    new DelegatingPDocument(new PDocument() {
      public URL getURL() {
        return other;
      }

      public String getContent() {
        return "read elsewhere";
      }
    }).getContent();
    new URLPDocument(notAFile).getContent();
    ResourceMonitor monitor = ResourceMonitor.getInstance(context);
    // Only the two file URLs, as strings, are keys of the monitor's map; the class resource is
    // absent.
    assertEquals(new HashSet<String>(Arrays.asList(page.toString(), other.toString())), watched(monitor));

    // No wait is needed here because this monitor has not been asked yet, so its first check is
    // not throttled.
    write("/other.xml", "v2");
    // Each asker name learns of a change once: a and b both see it, and a second call from a gets
    // false.
    assertTrue(monitor.shouldUpdate("a"));
    assertTrue(monitor.shouldUpdate("b"));
    assertFalse(monitor.shouldUpdate("a"));

    // An undeployed application's context is let go, though a monitor was made for it.
    WeakReference<ServletContext> undeployed = new WeakReference<ServletContext>(WebRootContext.create(tmp.newFolder()));
    ResourceMonitor.getInstance(undeployed.get());
    // Polls at most 50 times, 10 ms apart, because System.gc is only a request and the context may
    // take a few cycles to be collected.
    for (int i = 0; i < 50 && undeployed.get() != null; i++) {
      System.gc();
      Thread.sleep(10);
    }
    // The monitor made for the undeployed context must not keep that context reachable.
    assertNull(undeployed.get());
  }

  @Test
  public void editedPageDefinitionIsPurgedOnTheNextRequestAndReadAnew() throws Exception {
    write("/a.xml", "a v1");
    write("/b.xml", "b v1");
    BindingContext bindings = new BindingContext();
    // Both lookups cache their definitions in the session definition container that cached()
    // reads.
    bindings.findBindingContainerByPath("/a.xml");
    DCBindingContainerDef b = bindings.findBindingContainerByPath("/b.xml").getDef();

    write("/a.xml", "a v2");
    // After only a.xml changes, the start of the next request purges a's definition, while b's
    // stays the very same object.
    handler.isPageViewable("/a.xml");
    assertNull(cached("/a.xml"));
    assertSame(b, cached("/b.xml"));
    // The purge must leave the JUMetaObjectManager itself registered under the key kept in its
    // JR_JUMOM_DEF field.
    DefinitionContext current = JUMetaObjectManager.getJUMom().getCurrentDefinitionContext(false);
    String juMomKey = (String) JUMetaObjectManager.class.getField("JR_JUMOM_DEF").get(null);
    assertSame(JUMetaObjectManager.getJUMom(), current.findDefObj(juMomKey));
    // The next lookup reads the edited file again.
    assertEquals("a v2", bindings.findBindingContainerByPath("/a.xml").getDef().getText());
  }

  @Test
  public void regionDefinitionsAreBoundToTheirTaskFlowAndPageDefinition() throws Exception {
    write("/flow.xml", "flow v1");
    write("/a.xml", "a");
    write("/b.xml", "b");
    write("/c.xml", "c v1");
    // flow.xml is read through MDS so that the flow's document is known before regions are bound
    // to it.
    new MdsMetadataResourceProvider(new MDSInstance(new PContext(context))).getMetadataObjects("/flow.xml");
    TaskFlowId flow = new TaskFlowId("/flow.xml");
    // a.xml is loaded as the page definition of a region bound to the flow and b.xml through a
    // view port of that flow, while c.xml goes through RegionUtils with no flow at all.
    new DCTaskFlowBinding(flow, "/a.xml").getViewPort();
    new TaskFlowRegionModel().getCurrentBindingContainer(new ViewPortContext(new ActivityId(flow), "/b.xml"));
    RegionUtils.getBindingContainerDef("/c.xml");

    write("/flow.xml", "flow v2");
    // Waits out the throttle so that the request below sees the edit.
    awaitCheckInterval();
    handler.isPageViewable("/a.xml");
    // Editing the flow purges a and b, the definitions bound to it, but not c, which no flow
    // refers to.
    assertNull(cached("/a.xml"));
    assertNull(cached("/b.xml"));
    assertNotNull(cached("/c.xml"));

    write("/c.xml", "c v2");
    awaitCheckInterval();
    // c stays bound to its own file, so editing that file purges c.
    handler.isPageViewable("/c.xml");
    assertNull(cached("/c.xml"));
  }

  @Test
  public void editedTaskFlowClearsTheMdsCacheBeforeTheLookup() throws Exception {
    write("/flow.xml", "v1");
    MdsMetadataResourceProvider provider = new MdsMetadataResourceProvider(new MDSInstance(new PContext(context)));
    assertEquals("v1", provider.getMetadataObjects("/flow.xml"));
    write("/flow.xml", "v2");
    // The wait lets the throttled check see the edit, after which the lookup must return v2 rather
    // than the cached v1.
    awaitCheckInterval();
    assertEquals("v2", provider.getMetadataObjects("/flow.xml"));
  }

  @Test
  public void duplicatePhaseListenerIsIgnoredOnlyDuringAFacesConfigReload() throws Exception {
    ADFLifecycleImpl lifecycle = new ADFLifecycleImpl();
    PagePhaseListener listener = new PagePhaseListener() {};
    // The enter/exit pair marks this thread as inside a faces-config reload; exit runs in finally
    // so the mark cannot leak into later tests.
    MonitorUtil.enter("FacesConfigReloader.reload");
    try {
      lifecycle.addPagePhaseListener(listener, "id", null, null);
      lifecycle.addPagePhaseListener(listener, "id", null, null);
    } finally {
      MonitorUtil.exit("FacesConfigReloader.reload");
    }
    // Inside the reload, the second add of the same listener and id was dropped.
    assertEquals(1, ((List<?>) field(lifecycle, "mListeners")).size());
    // Outside the reload, the same add goes through and gives a second wrapper.
    lifecycle.addPagePhaseListener(listener, "id", null, null);
    assertEquals(2, ((List<?>) field(lifecycle, "mListeners")).size());
  }

  @Test
  public void lifecycleContextBuilderIsKeptAndPutBack() {
    // The first lifecycle makes itself current, which replaceLifecycleContextBuilder needs because
    // it sets the builder on ADFLifecycle.getInstance().
    new JSFLifecycleImpl();
    LifecycleContextBuilder builder = new LifecycleContextBuilder() {};
    FacesContextFactoryImpl factory = new FacesContextFactoryImpl();
    factory.replaceLifecycleContextBuilder(builder);
    // The constructor of a new lifecycle installs a default builder, yet the replaced builder must
    // survive it.
    JSFLifecycleImpl lifecycle = new JSFLifecycleImpl();
    assertSame(builder, lifecycle.getLifecycleContextBuilder());

    // A later overwrite with a default builder is undone when the factory hands out a faces
    // context.
    lifecycle.setLifecycleContextBuilder(new LifecycleContextBuilder());
    factory.getFacesContext();
    assertSame(builder, lifecycle.getLifecycleContextBuilder());
  }

  @Test
  public void editedResourceBundleIsReadAgainOnTheNextRequest() throws Exception {
    File file = write("/bundle.properties", "greeting=hello");
    ResourceBundleWrapperRT bundle = new ResourceBundleWrapperRT();
    bundle.setURL(file.toURI().toURL());
    write("/bundle.properties", "greeting=bye");
    // An empty request is served, so only the start of the request can have read the edited file
    // again.
    RequestIntegrationFactory.getInstance().serve(() -> { });
    assertEquals("bye", bundle.getString("greeting"));
  }

  @Test
  public void registryFilesAreFoundInWorkspaceFoldersAndThroughTheClassLoader() throws Exception {
    File registry = write("/workspace/META-INF/MANIFEST.MF", "Manifest-Version: 1.0");
    // The registry file in the workspace folder must come first, ahead of those the class loader
    // finds, such as jar manifests on the class path, hence more than one result.
    System.setProperty("agent.workspaceFolders", new File(tmp.getRoot(), "workspace").getPath());
    try {
      List<URL> found = new MetadataRegistryImpl().visitRegistryPaths("META-INF/MANIFEST.MF");
      assertEquals(registry.toURI().toURL(), found.get(0));
      assertTrue(found.size() > 1);
    } finally {
      // Cleared in finally so that later tests do not search this folder.
      System.clearProperty("agent.workspaceFolders");
    }
  }

  @Test
  public void shouldUpdateTellsEachAskerOnceAndAThrottledCallLeavesTheChange() throws Exception {
    ResourceMonitor monitor = ResourceMonitor.getInstance(context);
    // Adding the file directly sets its baseline; nothing has changed yet, so the first check is
    // false.
    monitor.addMonitoredResource(write("/watched.xml", "v1").toURI().toURL());
    assertFalse(monitor.shouldUpdate("a"));
    write("/watched.xml", "v2");
    // Inside the check interval the edit is not looked at, and this throttled call leaves the
    // change pending rather than using it up.
    assertFalse(monitor.shouldUpdate("a"));
    awaitCheckInterval();
    assertTrue(monitor.shouldUpdate("a"));
    assertTrue(monitor.shouldUpdate("b"));
    awaitCheckInterval();
    // Both askers have been told and nothing changed since, so both now get false.
    assertFalse(monitor.shouldUpdate("a"));
    assertFalse(monitor.shouldUpdate("b"));
  }

  @Test
  public void addMonitoredResourceIsIgnoredForAContextTheAgentDidNotMake() throws Exception {
    // A proxy that answers null to every call and is not a RebelServletContext, unlike the
    // contexts WebRootContext.create makes.
    ServletContext plain = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ServletContext.class}, (proxy, method, args) -> null);
    ResourceMonitor monitor = new ResourceMonitor(plain);
    monitor.addMonitoredResource(write("/plain.xml", "v1").toURI().toURL());
    assertTrue(watched(monitor).isEmpty());
  }

  @Test
  public void exitResourceWithNothingEnteredWarnsAndDoesNotThrow() {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // System.err is swapped to capture the warning and put back in finally, even if exitResource
    // throws.
    System.setErr(new PrintStream(err));
    try {
      ResourceMonitor.getInstance(context).exitResource();
    } finally {
      System.setErr(old);
    }
    assertTrue(err.toString().contains("WARN"));
  }

  @Test
  public void enterAndExitStayBalancedWhenTheLookupThrows() throws Exception {
    TaskFlowId flow = new TaskFlowId("/flow.xml");
    // Each lookup gets a null page path and is expected to throw NullPointerException.
    List<Callable<?>> lookups = Arrays.asList(
        () -> new BindingContext().findBindingContainerByPath(null),
        () -> RegionUtils.getBindingContainerDef(null),
        () -> new TaskFlowRegionModel().getCurrentBindingContainer(new ViewPortContext(new ActivityId(flow), null)),
        () -> new DCTaskFlowBinding(flow, null).getViewPort());
    for (Callable<?> lookup : lookups) {
      try {
        lookup.call();
        fail();
      } catch (NullPointerException expected) {
        // After the throw, the thread's resource stack must be empty, meaning each enter was
        // matched by an exit.
        ThreadLocal<?> stack = (ThreadLocal<?>) field(ResourceMonitor.getInstance(context), "threadLocalResourceStack");
        assertEquals(Arrays.asList(), stack.get());
      }
    }
  }

  @Test
  public void purgeRemovesOnlyDirtyDefinitions() {
    // Of three entries only one is marked dirty, and the third is not a page definition; only the
    // dirty one may be removed.
    DefinitionContextStandard definitions = new DefinitionContextStandard();
    DCBindingContainerDef dirty = new DCBindingContainerDef("dirty", "");
    DCBindingContainerDef clean = new DCBindingContainerDef("clean", "");
    definitions.insertDefObj("dirty", dirty, false);
    definitions.insertDefObj("clean", clean, false);
    definitions.insertDefObj("other", "not a page definition", false);
    ((JrDCBindingContainerDef) dirty).jrSetDirty();
    ((JrDefinitionContextStandard) definitions).jrPurgeCache(context);
    assertNull(definitions.findDefObj("dirty"));
    assertSame(clean, definitions.findDefObj("clean"));
    assertEquals("not a page definition", definitions.findDefObj("other"));
  }

  @Test
  public void checkDependenciesIsFalseWhereUrlPDocumentIsMissing() {
    assertFalse(new AdfCorePlugin().checkDependencies(getClass().getClassLoader(), name -> null));
  }

  /** Writes the file under the web root; a file written again gets a later modification time. */
  private File write(String path, String text) throws Exception {
    File file = new File(tmp.getRoot(), path);
    // lastModified gives 0 for a file that does not exist yet, so only a rewrite has its time
    // moved.
    long before = file.lastModified();
    // Makes the folders of nested paths such as /workspace/META-INF.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    if (before != 0) {
      // Two seconds past the old time makes the rewrite visible even where the file system keeps
      // time in whole seconds.
      file.setLastModified(before + 2000);
    }
    return file;
  }

  private static void awaitCheckInterval() throws InterruptedException {
    // 20 ms past the configured check interval, so the next throttled check really looks at the
    // files.
    Thread.sleep(ConfigurationFactory.getInstance().getCheckInterval() + 20);
  }

  private static Object cached(String path) {
    // Gives null once a purge has removed the definition at that path.
    return JUMetaObjectManager.getJUMom().getSessionDefContainer().findDefObj(path);
  }

  private static HashSet<String> watched(ResourceMonitor monitor) throws Exception {
    // Keys of the monitor's private map of watched resources, as URL strings.
    return new HashSet<String>(((Map<String, ?>) field(monitor, "monitoredResources")).keySet());
  }

  private static Object field(Object target, String name) throws Exception {
    // Looks only at fields declared on the object's own class, not at inherited ones.
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
}
