package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: told of each request the host serves. */
public interface RequestListener {

  boolean rawRequest(Object context, Object request, Object response);

  void beforeRequest();

  void requestFinally();

  int priority();
}
