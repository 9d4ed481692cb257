package oracle.adfinternal.controller.metadata.provider;

import java.io.IOException;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOResolver;

/** Stand-in of ADF: finds task-flow metadata through MDS. */
public class MdsMetadataResourceProvider {

  private final MDSInstance mMDSInstance;

  public MdsMetadataResourceProvider(MDSInstance instance) {
    mMDSInstance = instance;
  }

  public String getMetadataObjects(String name) throws IOException {
    MDSSession session = mMDSInstance.createSession();
    return MOResolver.getMetadataObjects(name, session);
  }
}
