/*
 * Adds a dirty flag to the container definition class. The class is made to implement
 * JrDCBindingContainerDef, with jrIsDirty() and jrSetDirty() backed by a new field. Nothing here
 * resets the flag, so once set it stays true for that instance.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.JrDCBindingContainerDef;

public class DCBindingContainerDefCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    // make it implement custom interface
    ctClass.addInterface(classPool.get(JrDCBindingContainerDef.class.getName()));
    // now implement JrDCBindingContainerDef ;) 
    ctClass.addField(CtField.make("private volatile boolean jrDirty = false;", ctClass));
    ctClass.addMethod(CtNewMethod.make("public boolean jrIsDirty() {"
        + "  return jrDirty;"
        + "}", ctClass));
    // The field is volatile, so a flag set by one thread is seen by jrIsDirty() on another without
    // locking.
    ctClass.addMethod(CtNewMethod.make("public void jrSetDirty() {"
        + "  jrDirty = true;"
        + "}", ctClass));
  }  
}
