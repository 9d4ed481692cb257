package org.zeroturnaround.jrebel.adf.core;

/**
 * Interface for JR to detect cached DCBindingContainerDef and mark it as dirty on binding files change
 */
public interface JrDCBindingContainerDef {

  /**
   * @return true if a definition is marked dirty
   */
  boolean jrIsDirty();

  /**
   * Marks a definition as dirty
   */
  void jrSetDirty();
}
