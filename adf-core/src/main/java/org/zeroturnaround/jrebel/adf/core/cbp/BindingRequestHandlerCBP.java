/*
 * Injects a check at the start of isPageViewable. It asks the ResourceMonitor for the servlet
 * context whether the "BindingRequestHandler" key needs an update. If it does, it clears the
 * session definition cache through JUMetaObjectManager.getJUMom(). Two helpers are added to other
 * classes so that injected source compiles: an empty jrClearSessionDefCache on DefinitionManager,
 * and jrGetServletContext on the handler.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class BindingRequestHandlerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Key passed to shouldUpdate; it identifies this caller to the monitor.
   */
  private static final String RESOURCE_MONITOR_INSTANCE_NAME = "BindingRequestHandler";
  
  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    classPool.importPackage("oracle.jbo.uicli.mom");
    classPool.importPackage("org.zeroturnaround.jrebel.adf.core");
    classPool.importPackage("javax.servlet");
    classPool.importPackage(ResourceMonitor.class.getName());
    
    // no-op default so the call below compiles against DefinitionManager
    CtClass definitionManager = classPool.get("oracle.jbo.mom.DefinitionManager");
    definitionManager.addMethod(CtMethod.make("public void jrClearSessionDefCache(ServletContext sc) {}", definitionManager));
    
    // Default that returns null. With this version alone, the injected check never runs.
    ctClass.addMethod(CtMethod.make("public ServletContext jrGetServletContext() {"
        + "  return null;"
        + "}", ctClass));
    // Runs on every isPageViewable call. When needsUpdate is true, the cache is cleared before the
    // page check continues. A null context skips the whole block.
    ctClass.getDeclaredMethod("isPageViewable").insertBefore("ServletContext sc = jrGetServletContext();"
        + "if (sc != null) {"
        + "  ResourceMonitor resourceMonitor = ResourceMonitor.getInstance(sc);"
        + "  boolean needsUpdate = resourceMonitor.shouldUpdate(\"" + RESOURCE_MONITOR_INSTANCE_NAME + "\");"
        + "  if (needsUpdate) {"
        + "    JUMetaObjectManager.getJUMom().jrClearSessionDefCache(sc);"
        + "  }"
        + "}");
  }
}
