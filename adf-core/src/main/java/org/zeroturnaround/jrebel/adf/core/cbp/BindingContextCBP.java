/*
 * Wraps findBindingContainerByPath so each lookup runs between enterResource and exitResource on
 * the ResourceMonitor returned by jrGetResourceMonitor. The original body is copied to
 * __findBindingContainerByPath first. The original method then gets a new body that delegates to
 * that copy, so the copy must exist before setBody.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class BindingContextCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    classPool.importPackage(ResourceMonitor.class.getName());
    
    // Adds jrGetResourceMonitor(). The body set below calls it, so it must be present before that
    // source is compiled.
    AdfUtil.addGetResourceMonitorMethod(ctClass, classPool);

    CtMethod originMethod = ctClass.getDeclaredMethod("findBindingContainerByPath");
    CtMethod copyMethod = CtNewMethod.copy(originMethod, "__findBindingContainerByPath", ctClass, null);
    ctClass.addMethod(copyMethod);

    // $1, the path, is recorded as the current resource. The finally block keeps enter and exit
    // paired even when the lookup throws. With no monitor, the copy is called directly and nothing
    // is recorded.
    originMethod.setBody("{"
        + "  ResourceMonitor monitor = jrGetResourceMonitor();"
        + "  if (monitor == null) {"
        + "    return __findBindingContainerByPath($$);"
        + "  }"
        + "  try {"
        + "    monitor.enterResource($1);"
        + "    return __findBindingContainerByPath($$);"
        + "  } finally {"
        + "    monitor.exitResource();"
        + "  }"
        + "}");
  }
}
