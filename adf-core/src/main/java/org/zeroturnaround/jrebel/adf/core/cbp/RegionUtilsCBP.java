/*
 * Makes the binding-container lookup in getBindingContainerDef report the binding path it is
 * loading to the ResourceMonitor. An added static helper enters the path, calls
 * BindingContext.findBindingContainerDefByPath, and exits in a finally block. The ExprEditor then
 * redirects the original call to that helper.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class RegionUtilsCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader classLoader, CtClass ctClass)
            throws Exception {
        cp.importPackage("oracle.adf.model");
        cp.importPackage("oracle.adf.model.binding");
        cp.importPackage(ResourceMonitor.class.getName());

        // This must run before the helper below is compiled, because the helper's source calls
        // jrGetResourceMonitor.
        AdfUtil.addGetResourceMonitorMethod(ctClass, cp);

        CtMethod method = ctClass.getDeclaredMethod("getBindingContainerDef");

        // Because of the finally, each enterResource is paired with an exitResource even when the
        // lookup throws; with a null monitor the lookup runs without tracking.
        ctClass.addMethod(CtNewMethod.make("private static DCBindingContainerDef jrFindBindingContainerDefByPath(BindingContext bindingContext, String path) { " +
            " ResourceMonitor monitor = jrGetResourceMonitor(); " +
            " try { " +
            "   if (monitor != null) { " +
            "       monitor.enterResource(path); " +
            "   } " +
            "   return bindingContext.findBindingContainerDefByPath(path); " +
            " } finally { " +
            "   if (monitor != null) { " +
            "       monitor.exitResource(); " +
            "   }" +
            " } " +
            "  }", ctClass));

        method.instrument(new ExprEditor() {
            @Override
            public void edit(MethodCall m) throws CannotCompileException {
                if (m.getMethodName().equals("findBindingContainerDefByPath")) {
                    // The arguments are the names bindingContext and path as they resolve inside
                    // getBindingContainerDef, not the call's own $1 or $2, so those names must
                    // exist there; assigning $_ hands the helper's result to the caller unchanged.
                    m.replace("$_ = jrFindBindingContainerDefByPath(bindingContext, path);");
                }
            }
        });
    }
}
