/*
 * Makes a resource bundle wrapper reload when the file its URL points to changes. setURL is
 * extended to remember the latest file URL and wrap it in a MonitoredResource; the first such URL
 * also registers the instance, held weakly, as a request listener. Before each request,
 * beforeRequest limits checks to one per configured interval and calls setURL again with the same
 * URL when the resource reports a change.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.RequestListener;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ResourceBundleWrapperRTCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {

        cp.importPackage("java.net");
        cp.importPackage("org.zeroturnaround.javarebel");
        cp.importPackage("org.zeroturnaround.javarebel.integration.util");
        cp.importPackage("org.zeroturnaround.javarebel.integration.monitor");
        cp.importPackage("org.zeroturnaround.javarebel.support");

        ctClass.addField(CtField.make("private static final Logger jrLogger = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));
        // These three fields are written in setURL and read in beforeRequest; because lastCheck
        // starts at 0, the first request after registration always runs a check.
        ctClass.addField(CtField.make("private MonitoredResource monitoredResource = null;", ctClass));
        ctClass.addField(CtField.make("private long lastCheck = 0L;", ctClass));
        ctClass.addField(CtField.make("private URL lastUrl = null;", ctClass));
        ctClass.addInterface(cp.get(RequestListener.class.getName()));
        CtMethod method = ctClass.getDeclaredMethod("setURL");

        // Non-file URLs and repeats of lastUrl skip this block, so the reload from beforeRequest,
        // which passes lastUrl itself, runs only the original setURL body. A different later file
        // URL logs the replacement with a stack trace instead of registering again.
        method.insertBefore("if (ResourceUtils.isFileURL($1) && !$1.equals(lastUrl)) { " +
            " if (lastUrl != null) { " +
            "   jrLogger.info(\"Replaced url \" + lastUrl + \" with \" + $1, new Exception()); " +
            " } else { " +
            "   RequestIntegrationFactory.getInstance().addRequestListener(WeakUtil.weak(this)); " +
            " } " +
            " lastUrl = $1; " +
            " monitoredResource = new MonitoredResource(ResourceUtil.asResource(lastUrl)); " +
            "}");

        // These three methods only complete the RequestListener interface: rawRequest returns
        // false, requestFinally does nothing, and priority returns 0.
        ctClass.addMethod(CtNewMethod.make("public boolean rawRequest(Object context, Object request, Object response) { " +
            "  return false; " +
            "}", ctClass));

        ctClass.addMethod(CtNewMethod.make("public void requestFinally() {}", ctClass));

        ctClass.addMethod(CtNewMethod.make("public int priority() { " +
            " return 0; " +
            "}", ctClass));

        // Example: with a 3000 ms interval and lastCheck at 10000, a request at 12000 returns
        // early (13000 > 12000) and one at 13500 checks. monitoredResource is non-null here
        // because the listener is only registered in the same setURL block that assigns it.
        ctClass.addMethod(CtNewMethod.make("public void beforeRequest() { " +
            " if (lastCheck + ConfigurationFactory.getInstance().getCheckInterval() > System.currentTimeMillis()) { " +
            "   return;" +
            " } " +
            " lastCheck = System.currentTimeMillis(); " +
            " if (monitoredResource.modified()) { " +
            "   setURL(lastUrl);" +
            " } " +
            "}", ctClass));
    }
}
