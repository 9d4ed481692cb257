/*
 * Instruments the definition manager in two ways. First, one call,
 * jrClearSessionDefCache(ServletContext), purges both the session definition container and the
 * current definition context. Second, each non-null result of doFindSessionDefObject is registered
 * with the ResourceMonitor. prepareDependencies runs first so the generated source compiles
 * against a public DefinitionContext.purgeCache and a JR_JUMOM_DEF field on JUMetaObjectManager.
 * jrGetResourceMonitor is added before the generated code that calls it. The session container is
 * fetched through whichever getSessionDefContainer overload the class declares.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.Modifier;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;

public class DefinitionManagerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  /**
   * Used while the class is being instrumented; jrLog is the separate logger used by the
   * instrumented class at run time.
   */
  private static final Logger log = LoggerFactory.getLogger("ADF-Core");

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("java.lang.reflect");
    cp.importPackage("javax.servlet");
    cp.importPackage("oracle.adf.share");
    cp.importPackage("org.zeroturnaround.jrebel.adf.core");

    // Run-time logger inside the instrumented class, used by the generated methods.
    ctClass.addField(CtField.make("private static Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));

    prepareDependencies(cp);

    // provide method of getting ResourceMonitor instance
    AdfUtil.addGetResourceMonitorMethod(ctClass, cp);
    
    implementJrClearSessionDefCache(cp, ctClass);
  }

  private void implementJrClearSessionDefCache(ClassPool cp, CtClass ctClass) throws NotFoundException, CannotCompileException {
    String methodName = "getSessionDefContainer";
    String getDefinitionContextStr;
    // Checks for a zero-argument getSessionDefContainer. If it is absent, the NotFoundException is
    // caught and the boolean overload is called with true instead. The chosen call text is spliced
    // into the generated source.
    try {
      ctClass.getDeclaredMethod(methodName, new CtClass[]{});
      getDefinitionContextStr = "getSessionDefContainer()";
      log.debug("Found method '{}' with 0 arguments", methodName);
    } catch (NotFoundException e) {
      log.debug("Method '{}' with 0 arguments not found", methodName);
      getDefinitionContextStr = "getSessionDefContainer(true)";
    }

    // Purges in two steps, session container first and then the current context. A context
    // implementing JrDefinitionContextStandard gets jrPurgeCache(sc); any other gets plain
    // purgeCache(). For the current context, the JUMOM definition is read before the purge and
    // reinserted afterwards, so it survives while other cached definitions are dropped. A null
    // current context only logs a warning.
    ctClass.addMethod(CtMethod.make("public void jrClearSessionDefCache(ServletContext sc) {"
        + "  jrLog.info(\"Purging page and view definition cache\");"
        // first purge session definitions
        + "  oracle.jbo.mom.DefinitionContext defContext = " + getDefinitionContextStr + ";"
        + "  if (defContext instanceof JrDefinitionContextStandard) {"
        + "    ((JrDefinitionContextStandard)defContext).jrPurgeCache(sc);"
        + "  } else {"
        + "    defContext.purgeCache();"
        + "  }"
        // then purge current application definitions
        + "  defContext = getCurrentDefinitionContext(true);"
        + "  if (defContext != null) {"
        // save JUMOM definition, purge cache and reinsert JUMOM again
        + "    String key = oracle.jbo.uicli.mom.JUMetaObjectManager.JR_JUMOM_DEF;"
        + "    Object juMomDef = defContext.findDefObj(key);"
        + "    if (defContext instanceof JrDefinitionContextStandard) {"
        + "      ((JrDefinitionContextStandard)defContext).jrPurgeCache(sc);"
        + "    } else {"
        + "      defContext.purgeCache();"
        + "    }"
        + "    if (juMomDef != null) {"
        + "      jrLog.info(\"Reinserting juMom definition\");"
        + "      defContext.insertDefObj(key, juMomDef, false);"
        + "    } else {"
        + "      jrLog.warn(\"juMom definition is null. Alas.\");"
        + "    }"
        + "  } else {"
        + "    jrLog.warn(\"There is no current definition context. That's weird!\");"
        + "  }"
        + "}", ctClass));
 
    // $_ is the method's return value. Only non-null results are registered, and only when a
    // monitor is available. Code added by insertAfter runs on normal return, not when the method
    // throws.
    ctClass.getDeclaredMethod("doFindSessionDefObject").insertAfter("if ($_ != null) {"
        + "  ResourceMonitor monitor = jrGetResourceMonitor();"
        + "  if (monitor != null) {"
        + "    monitor.registerDefinition($_);"
        + "  }"
        + "}");
  }
  
  /**
   * Edits two other classes in the same pool. setModifiers replaces purgeCache's whole modifier
   * set with PUBLIC.
   */
  private void prepareDependencies(ClassPool cp) throws NotFoundException, CannotCompileException {
    CtClass ctClass = cp.get("oracle.jbo.mom.DefinitionContext");
    ctClass.getDeclaredMethod("purgeCache").setModifiers(Modifier.PUBLIC);

    ctClass = cp.get("oracle.jbo.uicli.mom.JUMetaObjectManager");
    // Initialised from JUMOM_DEF, which gives generated code a public name for that key.
    ctClass.addField(CtField.make("public static final String JR_JUMOM_DEF = JUMOM_DEF;", ctClass));
  }
}
