package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;

import org.zeroturnaround.javarebel.RequestListener;

/** Stand-in of the agent's SDK: listeners that do not keep their target alive. */
public class WeakUtil {

  /** @return a listener that passes each call on while the given one is still reachable */
  public static RequestListener weak(RequestListener listener) {
    final WeakReference<RequestListener> ref = new WeakReference<RequestListener>(listener);
    return new RequestListener() {
      public boolean rawRequest(Object context, Object request, Object response) {
        RequestListener target = ref.get();
        return target != null && target.rawRequest(context, request, response);
      }

      public void beforeRequest() {
        RequestListener target = ref.get();
        if (target != null) {
          target.beforeRequest();
        }
      }

      public void requestFinally() {
        RequestListener target = ref.get();
        if (target != null) {
          target.requestFinally();
        }
      }

      public int priority() {
        RequestListener target = ref.get();
        return target == null ? 0 : target.priority();
      }
    };
  }
}
