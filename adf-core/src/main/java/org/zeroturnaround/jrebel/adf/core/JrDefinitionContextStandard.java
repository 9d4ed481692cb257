package org.zeroturnaround.jrebel.adf.core;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Interface for inspecting contents of an instance of DefinitionContextStandard that allows
 * deleting definitions if their binding file has changed
 */
public interface JrDefinitionContextStandard {

  void jrPurgeCache(ServletContext context);

  /**
   * ResourceMonitor acts only on results that implement JrDCBindingContainerDef.
   */
  Object jrGetUnderlyingDefinition(Object info);

  /**
   * ResourceMonitor removes dirty entries from this map directly.
   */
  Map<String, Object> jrGetDefinitionMap();

}
