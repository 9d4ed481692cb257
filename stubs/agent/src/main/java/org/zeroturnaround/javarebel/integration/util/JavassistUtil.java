package org.zeroturnaround.javarebel.integration.util;

import javassist.CannotCompileException;
import javassist.CtBehavior;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

/** Stand-in of the agent's SDK: Javassist helpers. */
public class JavassistUtil {

  /** @return the method of that name that the class itself declares, or null */
  public static CtMethod getDeclaredMethod(CtClass ctClass, String name) {
    try {
      return ctClass.getDeclaredMethod(name);
    } catch (NotFoundException e) {
      return null;
    }
  }

  /** Makes parameter $n readable under the given name in code inserted later. */
  public static void addLocalForParameter(CtBehavior behavior, int n, String name) throws NotFoundException, CannotCompileException {
    behavior.addLocalVariable(name, behavior.getParameterTypes()[n - 1]);
    behavior.insertBefore(name + " = $" + n + ";");
  }
}
