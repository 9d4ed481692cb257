package oracle.jbo.mom;

import java.util.HashMap;
import java.util.Map;

/** Stand-in of ADF: the definition cache, a map of name to DefinitionObjectInfo. */
public class DefinitionContextStandard extends DefinitionContext {

  private Map mDefinitionMap = new HashMap();

  void purgeCache() {
    mDefinitionMap = new HashMap();
  }

  public Object findDefObj(String name) {
    DefinitionObjectInfo info = (DefinitionObjectInfo) mDefinitionMap.get(name);
    return info == null ? null : info.getDefinitionObject();
  }

  public void insertDefObj(String name, Object definition, boolean shared) {
    mDefinitionMap.put(name, new DefinitionObjectInfo(definition));
  }
}
