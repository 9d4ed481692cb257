package oracle.adf.share;

/** Stand-in of ADF: the environment the application runs in; here its context is the ServletContext. */
public class Environment {

  private final Object context;

  public Environment(Object context) {
    this.context = context;
  }

  public Object getContext() {
    return context;
  }
}
