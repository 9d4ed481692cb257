package oracle.jbo.mom;

/** Stand-in of ADF: a cache of definitions by name. */
public abstract class DefinitionContext {

  abstract void purgeCache();

  public abstract Object findDefObj(String name);

  public abstract void insertDefObj(String name, Object definition, boolean shared);
}
