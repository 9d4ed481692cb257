package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: finds the class file of a class by its name. */
public interface ClassResourceSource {

  /** @return the class file as a resource, or null when it is not found */
  Resource getClassResource(String className);
}
