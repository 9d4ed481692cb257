/*
 * Makes the MDS session class implement JrMDSSession and adds jrGetMDSContext(), which returns the
 * session's mMDSContext field as Object.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.JrMDSSession;

public class MDSSessionCBP extends CacheAwareJavassistClassBytecodeProcessor {
  
  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    ctClass.addInterface(classPool.get(JrMDSSession.class.getName()));
    
    // Reads the field on every call, so it returns whatever context the session holds at that
    // moment.
    ctClass.addMethod(CtMethod.make("public Object jrGetMDSContext() {"
        + "  return mMDSContext;"
        + "}", ctClass));
  }
}
