/*
 * Wraps getViewPort of the task flow binding so the call runs between enterResource and
 * exitResource on the ResourceMonitor. The task flow's document name is used as the resource. The
 * original body moves to __getViewPort, and the original method delegates to it.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class DCTaskFlowBindingCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    classPool.importPackage("oracle.adf.controller");
    classPool.importPackage(ResourceMonitor.class.getName());

    // JavassistUtil returns null when the method is absent instead of throwing. In that case the
    // class gets no changes at all, not even jrGetResourceMonitor.
    CtMethod originMethod = JavassistUtil.getDeclaredMethod(ctClass, "getViewPort");
    if (originMethod == null) {
      // this binding class does not declare getViewPort() itself
      return;
    }

    // Added only once getViewPort is known to exist, because the new body calls it.
    AdfUtil.addGetResourceMonitorMethod(ctClass, classPool);
    
    CtMethod copyMethod = CtNewMethod.copy(originMethod, "__getViewPort", ctClass, null);
    ctClass.addMethod(copyMethod);

    // enterResource is called only when both the monitor and the task flow ID are non-null, and
    // the finally block tests the same pair. So exit never runs without a matching enter. If
    // getTaskFlowId() throws, taskFlowId stays null and exit is skipped.
    originMethod.setBody("{"
        + "  ResourceMonitor monitor = jrGetResourceMonitor();"
        + "  TaskFlowId taskFlowId = null;"
        + "  try {"
        + "    if (monitor != null) {"
        + "      taskFlowId = getTaskFlowId();"
        + "    }"
        + "    if (taskFlowId != null) {"
        + "      monitor.enterResource(taskFlowId.getDocumentName());"
        + "    }"
        + "    return __getViewPort($$);"
        + "  } finally {"
        + "    if (monitor != null && taskFlowId != null) {"
        + "      monitor.exitResource();"
        + "    }"
        + "  }"
        + "}");
  }
}
