package oracle.jbo.mom;

/** Stand-in of ADF: a cache entry holding one definition. */
public class DefinitionObjectInfo {

  private final Object mDefinitionObject;

  public DefinitionObjectInfo(Object definitionObject) {
    mDefinitionObject = definitionObject;
  }

  public Object getDefinitionObject() {
    return mDefinitionObject;
  }
}
