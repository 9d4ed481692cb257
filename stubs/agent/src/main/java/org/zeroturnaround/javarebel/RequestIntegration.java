package org.zeroturnaround.javarebel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in of the agent's SDK: the request listeners, run around each request the host serves. */
public class RequestIntegration {

  private final List<RequestListener> listeners = new CopyOnWriteArrayList<RequestListener>();

  public void addRequestListener(RequestListener listener) {
    listeners.add(listener);
  }

  /** The host's side: serves one request. */
  public void serve(Runnable request) {
    for (RequestListener listener : listeners) {
      listener.beforeRequest();
    }
    try {
      request.run();
    } finally {
      for (RequestListener listener : listeners) {
        listener.requestFinally();
      }
    }
  }
}
