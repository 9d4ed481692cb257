package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: holds the one Integration. */
public class IntegrationFactory {

  private static final Integration instance = new Integration();

  public static Integration getInstance() {
    return instance;
  }
}
