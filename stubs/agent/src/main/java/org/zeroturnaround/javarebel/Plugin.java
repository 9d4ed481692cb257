package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: a plug-in the agent loads and, when its dependencies are found, starts. */
public interface Plugin {

  void preinit();

  boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource);

  String getId();

  String getName();

  String getDescription();

  String getAuthor();

  String getWebsite();
}
