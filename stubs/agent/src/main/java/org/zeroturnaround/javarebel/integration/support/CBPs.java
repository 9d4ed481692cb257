package org.zeroturnaround.javarebel.integration.support;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

/** Stand-in of the agent's SDK: short forms for common Javassist patches. */
public class CBPs {

  private final ClassPool cp;
  private final CtClass ctClass;

  private CBPs(ClassPool cp, CtClass ctClass) {
    this.cp = cp;
    this.ctClass = ctClass;
  }

  public static CBPs process(ClassPool cp, CtClass ctClass) {
    return new CBPs(cp, ctClass);
  }

  public CBPs importClass(Class<?> type) {
    cp.importPackage(type.getName());
    return this;
  }

  /** Instruments every declared method of that name. */
  public CBPs instrumentAll(String methodName, ExprEditor editor) throws CannotCompileException, NotFoundException {
    for (CtMethod method : ctClass.getDeclaredMethods(methodName)) {
      method.instrument(editor);
    }
    return this;
  }

  /** Replaces each call of a method of that name with the given source. */
  public static ExprEditor replaceMethodCall(final String methodName, final String source) {
    return new ExprEditor() {
      public void edit(MethodCall call) throws CannotCompileException {
        if (call.getMethodName().equals(methodName)) {
          call.replace(source);
        }
      }
    };
  }
}
