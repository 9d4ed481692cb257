/*
 * Lets patched MDS sessions hand out their context as a plain Object.
 */
package org.zeroturnaround.jrebel.adf.core;

public interface JrMDSSession {

  Object jrGetMDSContext();
}
