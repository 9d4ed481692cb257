package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: the agent's settings. */
public class Configuration {

  /** Milliseconds between two checks for changed files: system property agent.checkInterval, 100 by default. */
  public long getCheckInterval() {
    return Long.getLong("agent.checkInterval", 100);
  }
}
