package oracle.mds.internal.core;

import oracle.mds.persistence.PContext;

/** Stand-in of MDS: a session's context. */
public class MDSContext {

  private final PContext mPContext;

  public MDSContext(PContext pContext) {
    mPContext = pContext;
  }

  public PContext getPContext() {
    return mPContext;
  }
}
