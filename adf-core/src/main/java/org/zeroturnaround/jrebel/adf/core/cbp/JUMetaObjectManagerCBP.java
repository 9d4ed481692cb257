/*
 * Adds a public static JR_JUMOM_DEF field to JUMetaObjectManager to hold the key of the JUMOM
 * definition. The field starts with a literal key. If the class has a static initializer, the
 * field is overwritten with JUMOM_DEF at the end of it.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class JUMetaObjectManagerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    ctClass.addField(CtField.make("public static String JR_JUMOM_DEF = \"oracle.jbo.uicli.mom.JUMetaObjectManager.juMomDefinition\";", ctClass)); 
    CtConstructor initializer = ctClass.getClassInitializer();
    // insertAfter appends to the static initializer, so the assignment runs after the
    // initializer's own statements. Without an initializer, the literal value stays and only a
    // warning is logged.
    if(initializer != null) {
      initializer.insertAfter("JR_JUMOM_DEF = JUMOM_DEF;");
    } else {
      LoggerFactory.getLogger("ADF-Core").warn(ctClass.getName() + " does not have class initializer!");
    }
  }
}
