package oracle.mds.persistence;

/** Stand-in of MDS: the persistence context, which knows the application's ServletContext. */
public class PContext {

  private final Object mServletContext;

  public PContext(Object servletContext) {
    mServletContext = servletContext;
  }

  public Object getServletContextAsObject() {
    return mServletContext;
  }
}
