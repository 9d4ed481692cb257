/*
 * Compiles code through the bundled Javassist into ADF classes so that reading an MDS document
 * registers its URL with the ResourceMonitor of the current servlet context.
 * addMonitorDocumentOnRead first adds a static jrGetResourceMonitor method to the target class,
 * then prepends a call to it at the start of getContent. The helper must exist before the inserted
 * block is compiled, so the two steps run in that order.
 */
package org.zeroturnaround.jrebel.adf.core;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;

/**
 * Utility methods shared by the class bytecode processors
 */
public class AdfUtil {

    /**
     * The generated helper goes ADFContext.getCurrent, then its Environment, then that
     * environment's context cast to ServletContext, then ResourceMonitor.getInstance. It returns
     * null after a logged warning when ADFContext or Environment is missing, and after a logged
     * error on any exception, so callers must check for null.
     */
    public static void addGetResourceMonitorMethod( CtClass ctClass, ClassPool cp ) throws CannotCompileException {
        // Package imports on the pool let the generated source use short names such as
        // ServletContext, LoggerFactory, ADFContext and Environment.
        cp.importPackage("javax.servlet");
        cp.importPackage("org.zeroturnaround.javarebel");
        cp.importPackage("oracle.adf.share");
        // Imports ResourceMonitor by its full class name, so the generated source can refer to it
        // without its package.
        cp.importPackage(ResourceMonitor.class.getName());
        ctClass.addMethod(CtNewMethod.make(
                "public static ResourceMonitor jrGetResourceMonitor() {" +
                        "  try {" +
                        "    ADFContext adf = ADFContext.getCurrent();" +
                        "    if (adf == null) {" +
                        "      LoggerFactory.getLogger(\"" + AdfCorePlugin.PRODUCT_PREFIX + "\").warn(\"ADFContext not available \", new Exception());" +
                        "      return null;" +
                        "    }"+
                        "    Environment env = adf.getEnvironment();" +
                        "    if (env == null) {" +
                        "      LoggerFactory.getLogger(\"" + AdfCorePlugin.PRODUCT_PREFIX + "\").warn(\"Environment not available \", new Exception());" +
                        "      return null;" +
                        "    }" +
                        "    ServletContext sc = (ServletContext)env.getContext();" +
                        "    return ResourceMonitor.getInstance(sc);" +
                        "  } catch (Exception e) {" +
                        "    LoggerFactory.getLogger(\"" + AdfCorePlugin.PRODUCT_PREFIX + "\").error(\"Unexpected error while trying to acquire ResourceMonitor \", e);" +
                        "    return null;" +
                        "  }" +
                        "}",
                ctClass)
        );
    }

    /**
     * Makes each read of an MDS document (its getContent()) first hand the URL that urlSource
     * yields to the ResourceMonitor of the current ADF environment, which watches it when it is a
     * file.
     */
    public static void addMonitorDocumentOnRead( CtClass ctClass, ClassPool cp, String urlSource ) throws CannotCompileException, NotFoundException {
        // Runs first because the block inserted into getContent is compiled against
        // jrGetResourceMonitor.
        addGetResourceMonitorMethod(ctClass, cp);
        // urlSource is pasted in as a Java expression and evaluated inside getContent; getContent
        // must be declared on this class itself, or getDeclaredMethod throws NotFoundException.
        ctClass.getDeclaredMethod("getContent").insertBefore(
                "{" +
                        "  ResourceMonitor jrMonitor = jrGetResourceMonitor();" +
                        "  if (jrMonitor != null) {" +
                        "    jrMonitor.addMonitoredResource(" + urlSource + ");" +
                        "  }" +
                        "}");
    }

}
