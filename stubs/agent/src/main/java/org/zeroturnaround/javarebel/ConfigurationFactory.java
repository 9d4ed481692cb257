package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: holds the one Configuration. */
public class ConfigurationFactory {

  private static final Configuration instance = new Configuration();

  public static Configuration getInstance() {
    return instance;
  }
}
