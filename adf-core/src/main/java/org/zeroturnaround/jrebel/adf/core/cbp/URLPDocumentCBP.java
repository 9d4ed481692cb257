package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.adf.core.AdfUtil;

/**
 * Puts the file of each MDS document that ADF reads under watch of the ResourceMonitor.
 */
public class URLPDocumentCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, CtClass ctClass) throws Exception {
    AdfUtil.addMonitorDocumentOnRead(ctClass, classPool, "getURL()");
  }
}
