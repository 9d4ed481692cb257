/*
 * Interface declaring a single method that takes no arguments and returns nothing.
 */
package oracle.adf;

public interface JrDefinitionManager {
    public void jrClearSessionDefCache();
}
