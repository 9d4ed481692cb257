/*
 * Copies getCurrentBindingContainer to __getCurrentBindingContainer and replaces the original body
 * with a wrapper that reports the task flow document to the ResourceMonitor. The wrapper reads the
 * document name through the first argument's view activity id and task flow id; if that chain
 * throws, it calls the copy without tracking. Otherwise it brackets the call with enterResource
 * and exitResource, skipping both when the monitor or the name is null. It exits in finally, so a
 * failing lookup still unwinds.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class TaskFlowRegionModelCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass)
            throws Exception {

        // Lets the new body refer to ResourceMonitor by its short name.
        cp.importPackage(ResourceMonitor.class.getName());
        CtMethod method = ctClass.getDeclaredMethod("getCurrentBindingContainer");
        // clone the original method. __getCurrentBindingContainer will have the same implementation as the original getCurrentBindingContainer
        CtMethod original = CtNewMethod.copy(method, "__getCurrentBindingContainer", ctClass, null);
        // The copy has to be in the class before setBody, because the new body calls
        // __getCurrentBindingContainer and would not compile without it.
        ctClass.addMethod(original);

        // Adds jrGetResourceMonitor, which the new body calls, so this also has to come before
        // setBody.
        AdfUtil.addGetResourceMonitorMethod(ctClass, cp);

        // now put an implementation to getCurrentBindingContainer that checks if the taskflow definition has changed
        method.setBody("{ " +
                "  String docName = null; " +
                "  try { " +
                "    docName = $1.getViewActivityId().getTaskFlowId().getDocumentName(); " +
                "  } catch (Exception ex) { " +
                "    return __getCurrentBindingContainer($$); " +
                "  } " +
                "  ResourceMonitor monitor = jrGetResourceMonitor(); " +
                "  try { " +
                "    if (monitor != null && docName != null) { " +
                "      monitor.enterResource(docName); " +
                "    } " +
                "    return __getCurrentBindingContainer($$); " +
                "  } finally { " +
                "    if (monitor != null && docName != null) { " +
                "      monitor.exitResource(); " +
                "    } " +
                "  } " +
                "}");
    }
}
