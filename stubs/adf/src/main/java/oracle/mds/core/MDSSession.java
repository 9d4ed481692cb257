package oracle.mds.core;

import oracle.mds.internal.core.MDSContext;

/** Stand-in of MDS: a session on an MDS instance. */
public class MDSSession {

  private final MDSInstance mMDSInstance;
  private final MDSContext mMDSContext;

  MDSSession(MDSInstance instance, MDSContext context) {
    mMDSInstance = instance;
    mMDSContext = context;
  }

  public MDSInstance getMDSInstance() {
    return mMDSInstance;
  }
}
