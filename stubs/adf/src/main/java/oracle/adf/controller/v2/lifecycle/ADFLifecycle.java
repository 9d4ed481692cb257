package oracle.adf.controller.v2.lifecycle;

/** Stand-in of ADF: the page lifecycle; the last one created is the current one. */
public abstract class ADFLifecycle {

  protected static ADFLifecycle sInstance;

  public static ADFLifecycle getInstance() {
    return sInstance;
  }
}
