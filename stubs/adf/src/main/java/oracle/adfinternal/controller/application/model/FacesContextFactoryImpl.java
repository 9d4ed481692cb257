package oracle.adfinternal.controller.application.model;

import oracle.adf.controller.v2.context.LifecycleContextBuilder;
import oracle.adf.controller.v2.lifecycle.ADFLifecycle;
import oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl;

/** Stand-in of ADF: its faces context factory, which also sets the lifecycle's context builder. */
public class FacesContextFactoryImpl {

  public void replaceLifecycleContextBuilder(LifecycleContextBuilder builder) {
    ((JSFLifecycleImpl) ADFLifecycle.getInstance()).setLifecycleContextBuilder(builder);
  }

  /** JSF is not part of this stand-in, so there is no faces context to return. */
  public Object getFacesContext() {
    return null;
  }
}
