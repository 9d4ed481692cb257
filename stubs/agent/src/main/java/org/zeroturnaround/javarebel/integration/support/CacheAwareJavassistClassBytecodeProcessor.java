package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

/**
 * Stand-in of the agent's SDK: a processor that patches a class with Javassist, in a fresh
 * ClassPool that sees the loading class loader and the processor's own classes.
 */
public abstract class CacheAwareJavassistClassBytecodeProcessor implements ClassBytecodeProcessor {

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  public byte[] process(ClassLoader classLoader, String className, byte[] bytecode) throws Exception {
    ClassPool cp = new ClassPool(true);
    if (classLoader != null) {
      cp.insertClassPath(new LoaderClassPath(classLoader));
    }
    cp.appendClassPath(new LoaderClassPath(getClass().getClassLoader()));
    CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
    process(cp, classLoader, ctClass);
    return ctClass.toBytecode();
  }

  /** The same processor, except that a class already patched in a class loader is left as it is. */
  public ClassBytecodeProcessor withDuplicatePatchingProtection() {
    final Set<String> patched = Collections.synchronizedSet(new HashSet<String>());
    return new ClassBytecodeProcessor() {
      public byte[] process(ClassLoader classLoader, String className, byte[] bytecode) throws Exception {
        String key = System.identityHashCode(classLoader) + ":" + className;
        if (patched.contains(key)) {
          return bytecode;
        }
        byte[] result = CacheAwareJavassistClassBytecodeProcessor.this.process(classLoader, className, bytecode);
        patched.add(key);
        return result;
      }
    };
  }
}
