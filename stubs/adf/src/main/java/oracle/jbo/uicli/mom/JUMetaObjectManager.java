package oracle.jbo.uicli.mom;

import oracle.jbo.mom.DefinitionManager;

/** Stand-in of ADF: the application's definition manager, whose own definition is kept in the current context. */
public class JUMetaObjectManager extends DefinitionManager {

  static final String JUMOM_DEF = "oracle.jbo.uicli.mom.JUMOMDefinition";

  private static final JUMetaObjectManager sJUMom;

  static {
    sJUMom = new JUMetaObjectManager();
    sJUMom.getCurrentDefinitionContext(true).insertDefObj(JUMOM_DEF, sJUMom, false);
  }

  public static JUMetaObjectManager getJUMom() {
    return sJUMom;
  }
}
