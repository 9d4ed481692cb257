/*
 * Changes the no-argument constructor of JSFLifecycleImpl so a new instance reuses the lifecycle
 * context builder of the previously current instance. The constructor stores getInstance() in a
 * local at its start. Its call to setLifecycleContextBuilder is then rewritten to pass the old
 * instance's builder whenever one exists.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class JSFLifecycleImplCBP extends CacheAwareJavassistClassBytecodeProcessor {
  
  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    final String nameJSFLifecycleImpl = "oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl";
    
    classPool.importPackage("java.util");
    classPool.importPackage("org.zeroturnaround.javarebel");
    
    // Static logger shared by all instances, used by the rewritten call.
    ctClass.addField(CtField.make("private static final Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));
    
    // for #setLifecycleContextBuilder()
    CtConstructor constructor = ctClass.getDeclaredConstructor(new CtClass[] {});
    // The local must be declared before insertBefore and instrument can refer to it by name.
    constructor.addLocalVariable("oldInstance", classPool.get("oracle.adf.controller.v2.lifecycle.ADFLifecycle"));
    // On a constructor, insertBefore places code after the super() or this() call. So
    // getInstance() runs after superclass construction but before this constructor's own
    // statements.
    constructor.insertBefore("oldInstance = getInstance();");
    constructor.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        if (!m.getMethodName().equals("setLifecycleContextBuilder")) {
          return;
        }
        // The old builder is used only if the old instance is a JSFLifecycleImpl with a non-null
        // builder; otherwise the original argument is passed. For example, the first construction,
        // with no previous instance, keeps the constructor's own builder.
        m.replace(
            "if (oldInstance != null"
          + "     && (oldInstance instanceof " + nameJSFLifecycleImpl + ")"
          + "    && ((" + nameJSFLifecycleImpl + ") oldInstance).getLifecycleContextBuilder() != null) {"
          + "  jrLog.info(\"Taking lifecycle context builder from the old instance: \" + "
          + "      ((" + nameJSFLifecycleImpl + ") oldInstance).getLifecycleContextBuilder().getClass().getName());"
          + "  $proceed(((" + nameJSFLifecycleImpl + ") oldInstance).getLifecycleContextBuilder());"
          + "} else {"
          + "  $proceed($$);"
          + "}");
      }
    });
  }
}
