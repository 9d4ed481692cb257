package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: a resource whose last modification time can be read. */
public interface Resource {

  long lastModified();
}
