package oracle.adfinternal.controller.faces.lifecycle;

import oracle.adf.controller.v2.context.LifecycleContextBuilder;
import oracle.adfinternal.controller.lifecycle.ADFLifecycleImpl;

/** Stand-in of ADF: the page lifecycle run inside JSF; a new one becomes the current lifecycle. */
public class JSFLifecycleImpl extends ADFLifecycleImpl {

  private LifecycleContextBuilder mLifecycleContextBuilder;

  public JSFLifecycleImpl() {
    setLifecycleContextBuilder(new LifecycleContextBuilder());
    sInstance = this;
  }

  public LifecycleContextBuilder getLifecycleContextBuilder() {
    return mLifecycleContextBuilder;
  }

  public void setLifecycleContextBuilder(LifecycleContextBuilder builder) {
    mLifecycleContextBuilder = builder;
  }
}
