package host;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.zeroturnaround.javarebel.RebelServletContext;

/**
 * Stand-in of the servlet container's part: a ServletContext over a web-root folder, made a
 * RebelServletContext as the agent makes the container's context. Only getResource is served.
 */
public class WebRootContext implements InvocationHandler {

  private final File root;

  private WebRootContext(File root) {
    this.root = root;
  }

  public static ServletContext create(File root) {
    return (ServletContext) Proxy.newProxyInstance(WebRootContext.class.getClassLoader(),
        new Class<?>[] {ServletContext.class, RebelServletContext.class}, new WebRootContext(root));
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
    String name = method.getName();
    if (name.equals("getResource")) {
      File file = new File(root, (String) args[0]);
      return file.isFile() ? file.toURI().toURL() : null;
    }
    if (name.equals("equals")) {
      return proxy == args[0];
    }
    if (name.equals("hashCode")) {
      return System.identityHashCode(proxy);
    }
    if (name.equals("toString")) {
      return "ServletContext of " + root;
    }
    throw new UnsupportedOperationException(name);
  }
}
