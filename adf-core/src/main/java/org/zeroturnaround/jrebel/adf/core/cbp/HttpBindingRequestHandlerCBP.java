/*
 * Adds jrGetServletContext() to the HTTP request handler. It returns the handler's mServletContext
 * field, so injected code calling that method gets a real context, whereas the version
 * BindingRequestHandlerCBP adds returns null.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class HttpBindingRequestHandlerCBP extends CacheAwareJavassistClassBytecodeProcessor {
  
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    classPool.importPackage("javax.servlet");
    
    // Compiles only if the class can see a field named mServletContext.
    ctClass.addMethod(CtMethod.make("public ServletContext jrGetServletContext() {"
        + "  return mServletContext;"
        + "}", ctClass));
  }
}
