package oracle.adf.share;

/** Stand-in of ADF: the current ADF context, which the host sets. */
public class ADFContext {

  private static ADFContext current;

  private final Environment environment;

  public ADFContext(Environment environment) {
    this.environment = environment;
  }

  public static ADFContext getCurrent() {
    return current;
  }

  public static void setCurrent(ADFContext context) {
    current = context;
  }

  public Environment getEnvironment() {
    return environment;
  }
}
