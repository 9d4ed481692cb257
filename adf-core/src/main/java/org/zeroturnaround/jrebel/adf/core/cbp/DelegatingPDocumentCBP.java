package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;

/**
 * Puts the file of the document that a delegating MDS document reads from under watch of the
 * ResourceMonitor, whatever kind of document that is.
 */
public class DelegatingPDocumentCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    AdfUtil.addMonitorDocumentOnRead(ctClass, classPool, "mDelegate.getURL()");
  }
}
