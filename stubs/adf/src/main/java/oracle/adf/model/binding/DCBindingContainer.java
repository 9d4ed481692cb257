package oracle.adf.model.binding;

/** Stand-in of ADF: the bindings of a page, built from its page definition. */
public class DCBindingContainer {

  private final DCBindingContainerDef mDef;

  public DCBindingContainer(DCBindingContainerDef def) {
    mDef = def;
  }

  public DCBindingContainerDef getDef() {
    return mDef;
  }
}
