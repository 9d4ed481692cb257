package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: holds the one RequestIntegration. */
public class RequestIntegrationFactory {

  private static final RequestIntegration instance = new RequestIntegration();

  public static RequestIntegration getInstance() {
    return instance;
  }
}
