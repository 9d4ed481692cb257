package oracle.adf.model;

import java.io.IOException;

import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCBindingContainerDef;
import oracle.jbo.uicli.mom.JUMetaObjectManager;

/** Stand-in of ADF: finds page definitions and the bindings built from them. */
public class BindingContext {

  /** @return the bindings of the page definition at that path, or null when there is none */
  public DCBindingContainer findBindingContainerByPath(String path) throws IOException {
    DCBindingContainerDef def = findBindingContainerDefByPath(path);
    return def == null ? null : new DCBindingContainer(def);
  }

  public DCBindingContainerDef findBindingContainerDefByPath(String path) throws IOException {
    return (DCBindingContainerDef) JUMetaObjectManager.getJUMom().doFindSessionDefObject(path);
  }
}
