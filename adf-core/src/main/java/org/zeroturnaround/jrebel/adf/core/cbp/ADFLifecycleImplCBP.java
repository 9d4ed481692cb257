/*
 * Rewrites addPagePhaseListener(PagePhaseListener, String, Set, Set) in the ADF lifecycle class.
 * While the FacesConfigReloader.reload monitor is active, the rewritten method skips any listener
 * whose ID matches a wrapper already held in mListeners, and does not add it again. When no reload
 * is running, the original method body runs unchanged.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ADFLifecycleImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    classPool.importPackage("java.util");
    classPool.importPackage("org.zeroturnaround.javarebel");
    
    // Instance logger added to the target class for the injected code; Logger and LoggerFactory
    // resolve through the org.zeroturnaround.javarebel package imported above.
    ctClass.addField(CtField.make("private Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));
    
    // The types must match the exact overload. If it is missing, getDeclaredMethod throws
    // NotFoundException and process fails.
    CtClass[] params = new CtClass[] {
        classPool.get("oracle.adf.controller.v2.lifecycle.PagePhaseListener"),
        classPool.get("java.lang.String"),
        classPool.get("java.util.Set"),
        classPool.get("java.util.Set")
    };
    String pagePhaseListenerWrapper = "oracle.adfinternal.controller.lifecycle.ADFLifecycleImpl$PagePhaseListenerWrapper";
    
    // $2 is the String ID argument. Every element of mListeners is cast to
    // PagePhaseListenerWrapper. For example, adding ID "x" during a reload, when a wrapper with ID
    // "x" already exists, logs a message and returns early.
    ctClass.getDeclaredMethod("addPagePhaseListener", params).insertBefore("if (org.zeroturnaround.javarebel.integration.util.MonitorUtil.isActive(\"FacesConfigReloader.reload\")) {"
        + " for (Iterator iter = this.mListeners.iterator(); iter.hasNext(); ) {"
        + pagePhaseListenerWrapper + " item = (" + pagePhaseListenerWrapper + ") iter.next(); "
        + "   if (item.getId().equals($2)) {"
        + "     jrLog.info(\"Preventing adding duplicate phase listener during JSF config reload. Listener ID: \" + $2);"
        + "     return;"
        + "   }"
        + "}}"
    );
  }
}
