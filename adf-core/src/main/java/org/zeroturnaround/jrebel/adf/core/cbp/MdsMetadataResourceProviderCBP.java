/*
 * Rewrites an MDS metadata provider so that, just before it calls MOResolver.getMetadataObjects,
 * it asks the ResourceMonitor bound to the servlet context whether the
 * "MdsMetadataResourceProvider" entry has changed, and if so clears the MDS instance cache.
 * process adds a static logger field to every class it is given, but it instruments
 * getMetadataObjects only when the class name contains that key. The injected code reaches the
 * servlet context through a JrMDSSession, so sessions of any other type skip the check and go
 * straight to the original call.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.JrMDSSession;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

/**
 * MdsMetadataResourceProvider is reponsible for finding and returning metadata like taskflows, bindings etc...
 * Purges the MDS cache before metadata lookup when the resource monitor reports a change.
 */
public class MdsMetadataResourceProviderCBP extends CacheAwareJavassistClassBytecodeProcessor {

    /**
     * Used both to pick which classes get instrumented, by substring match on the class name, and
     * as the key passed to ResourceMonitor.shouldUpdate.
     */
    private static final String RESOURCE_MONITOR_INSTANCE_NAME = "MdsMetadataResourceProvider";

    @Override
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {

        // These imports must be registered before CtField.make and m.replace compile their source,
        // because that source uses short names such as Logger, MDSContext, PContext and
        // ServletContext.
        cp.importPackage("org.zeroturnaround.javarebel");
        cp.importPackage("oracle.mds.internal.core");
        cp.importPackage("oracle.mds.persistence");
        cp.importPackage("javax.servlet");
        cp.importPackage(ResourceMonitor.class.getName());
        cp.importPackage(JrMDSSession.class.getName());
        // This sits outside the name check, so every processed class gets the logger field, even
        // classes whose methods are left unchanged.
        ctClass.addField(CtField.make("private static final Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));

        if (ctClass.getName().contains(RESOURCE_MONITOR_INSTANCE_NAME)) {

            CtMethod m = ctClass.getDeclaredMethod("getMetadataObjects");
            m.instrument(new ExprEditor() {
                @Override
                public void edit(MethodCall m) throws CannotCompileException {
                    // Only calls to MOResolver.getMetadataObjects are rewritten; any other call
                    // inside the method keeps its original bytecode.
                    if (m.getMethodName().equals("getMetadataObjects") && m.getClassName().equals("oracle.mds.core.MOResolver")) {
                        // $2 is the second argument of the replaced call, and its MDS instance
                        // cache is cleared before $proceed($$) runs the original lookup with
                        // unchanged arguments, so a purge always happens before the lookup that
                        // follows it.
                        m.replace(
                                    "if (session instanceof JrMDSSession) { " +
                                    " JrMDSSession jrSession = (JrMDSSession)session; " +
                                    " MDSContext jrContext = (MDSContext)jrSession.jrGetMDSContext(); " +
                                    " PContext jrPContext = (PContext)jrContext.getPContext(); " +
                                    " ServletContext sc = (ServletContext)jrPContext.getServletContextAsObject(); " +
                                    " boolean update = ResourceMonitor.getInstance(sc).shouldUpdate(\""+RESOURCE_MONITOR_INSTANCE_NAME+"\"); " +
                                    " if (update) { " +
                                    "   jrLog.info(\"Purging task flow metadata cache\"); " +
                                    "   $2.getMDSInstance().clearCache(); " +
                                    " } }" +
                                     "$_ = $proceed($$);"
                        );
                    }
                }
            });
        }
    }
}
