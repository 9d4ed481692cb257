/*
 * Makes the definition context class implement JrDefinitionContextStandard and gives purgeCache a
 * boolean mode. The original purgeCache gains a parameter, and inside it every write to
 * mDefinitionMap is skipped when the flag is true. A new no-argument purgeCache calls
 * purgeCache(false), so existing callers keep the full purge. jrPurgeCache(sc) runs the flagged
 * purge, keeping the current map, and then passes the context to
 * ResourceMonitor.purgeDefinitionContextStandardMap.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.FieldAccess;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;
import org.zeroturnaround.jrebel.adf.core.JrDefinitionContextStandard;
import org.zeroturnaround.jrebel.adf.core.ResourceMonitor;

public class DefinitionContextStandardCBP extends CacheAwareJavassistClassBytecodeProcessor {
  
  @Override
  public void process(ClassPool classPool, ClassLoader classLoader, final CtClass ctClass) throws Exception {
    classPool.importPackage("oracle.jbo.mom");
    classPool.importPackage("javax.servlet");
    classPool.importPackage("java.util");
    classPool.importPackage("org.zeroturnaround.jrebel.adf.core");
    classPool.importPackage(ResourceMonitor.class.getName());
    
    // implement JrDefinitionContextStandard interface
    ctClass.addInterface(classPool.get(JrDefinitionContextStandard.class.getName()));
    
    CtMethod method = ctClass.getDeclaredMethod("purgeCache");
    // Changing the signature in place leaves no no-argument purgeCache until the wrapper is added
    // below. The new boolean is named isJrPurge so the replacement source can refer to it.
    method.addParameter(classPool.get(Boolean.TYPE.getName()));
    JavassistUtil.addLocalForParameter(method, 1, "isJrPurge");

    // This name lookup now finds the one-argument version, since the no-argument one no longer
    // exists.
    ctClass.getDeclaredMethod("purgeCache").instrument(new ExprEditor() {
      public void edit(FieldAccess f) throws CannotCompileException {
        // Only assignments to mDefinitionMap are wrapped; reads pass through. $_ = $proceed($$)
        // performs the original assignment. With isJrPurge false the field is reassigned as
        // before; with true the existing map object is kept.
        if (f.isWriter() && f.getFieldName().equals("mDefinitionMap")) {
          f.replace("if (!isJrPurge) {"
              + "  $_ = $proceed($$);"
              + "}");
        }
      }
    });
    
    // Declared without an access modifier, so it is package-private. It restores a no-argument
    // entry point that performs the full purge.
    ctClass.addMethod(CtNewMethod.make("void purgeCache() {"
        + "  this.purgeCache(false);"
        + "}", ctClass));
    
    // implement JrDefinitionContextStandard methods
    ctClass.addMethod(CtNewMethod.make("public void jrPurgeCache(ServletContext sc) {"
        + "  purgeCache(true);"
        + "  ResourceMonitor.getInstance(sc).purgeDefinitionContextStandardMap((JrDefinitionContextStandard)this);"
        + "}", ctClass));
    // Unwraps DefinitionObjectInfo holders. Any other object, including null, gives null.
    ctClass.addMethod(CtNewMethod.make("public Object jrGetUnderlyingDefinition(Object def) {"
        + "  if (def instanceof DefinitionObjectInfo) {"
        + "    return ((DefinitionObjectInfo)def).getDefinitionObject();"
        + "  }"
        + "  return null;"
        + "}", ctClass));
    // Returns the field itself, so callers share the same map the context uses.
    ctClass.addMethod(CtNewMethod.make("public Map jrGetDefinitionMap() {"
        + "  return mDefinitionMap;"
        + "}", ctClass));
  }
}
