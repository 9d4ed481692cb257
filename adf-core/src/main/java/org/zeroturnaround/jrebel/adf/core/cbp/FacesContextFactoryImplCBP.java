/*
 * Keeps the ADF lifecycle's context builder stable. Whenever replaceLifecycleContextBuilder calls
 * setLifecycleContextBuilder, the factory stores the builder it passed. At the start of each
 * getFacesContext call, the current ADFLifecycle's builder class is compared with the stored
 * builder's class. If they differ, the stored builder is set back. The field starts null, so
 * nothing is reset until replaceLifecycleContextBuilder has run at least once.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class FacesContextFactoryImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(final ClassPool classPool, ClassLoader loader, CtClass ctClass) throws Exception {
    classPool.importPackage("java.util");
    classPool.importPackage("org.zeroturnaround.javarebel");

    // Declaration text, a type plus a name, spliced into the field source below. The other two
    // strings are class names spliced into the generated code.
    final String lifecycleContextBuilder = "oracle.adf.controller.v2.context.LifecycleContextBuilder jrLifecycleContextBuilder";
    final String adfLifecycle = "oracle.adf.controller.v2.lifecycle.ADFLifecycle";
    final String jsfLifecycleImpl = "oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl";

    // Both fields are per instance and are read by the code injected into getFacesContext.
    ctClass.addField(CtField.make("private Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));
    ctClass.addField(CtField.make("private " + lifecycleContextBuilder + " = null;", ctClass));

    // capture the builder passed to JSFLifecycleImpl#setLifecycleContextBuilder() for later use
    ctClass.getDeclaredMethod("replaceLifecycleContextBuilder").instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        // Matches on method name only, so every call with this name inside
        // replaceLifecycleContextBuilder is rewritten, whatever its target.
        if (!m.getMethodName().equals("setLifecycleContextBuilder")) {
          return;
        }
        // The original call runs first and its first argument is recorded afterwards, so the field
        // is set only if that call returns normally.
        m.replace("$_ = $proceed($$);"
            + "jrLifecycleContextBuilder = $1;");
      }
    });

    // Compares classes, not instances, so a different builder object of the same class is left in
    // place. For example, if the lifecycle now holds a builder of another class, the stored
    // builder replaces it. A null lifecycle, or one that is not a JSFLifecycleImpl, only logs a
    // warning, and it does so on every call.
    ctClass.getDeclaredMethod("getFacesContext").insertBefore(adfLifecycle + " adfLifecycle = " + adfLifecycle + ".getInstance();"
        + "if (adfLifecycle != null) {"
        + "   if (adfLifecycle instanceof " + jsfLifecycleImpl + ") {"
        + jsfLifecycleImpl + " jsfLifecycle = (" + jsfLifecycleImpl + ") adfLifecycle;"
        + "    if (jrLifecycleContextBuilder != null) {"
        + "      if (jsfLifecycle.getLifecycleContextBuilder().getClass() != jrLifecycleContextBuilder.getClass()) {"
        + "        jrLog.info(\"Lifecycle context builder has changed and is now instance of \" + "
        + "            jsfLifecycle.getLifecycleContextBuilder().getClass().getName() + \", resetting it\");"
        + "        jsfLifecycle.setLifecycleContextBuilder(jrLifecycleContextBuilder);"
        + "      }"
        + "    }"
        + "  } else {"
        + "    jrLog.warn(\"ADF lifecycle is not instance of " + jsfLifecycleImpl + ": \" + adfLifecycle.getClass().getName());"
        + "  }"
        + "} else {"
        + "  jrLog.warn(\"ADF lifecycle is null\");"
        + "}");
  }
}
