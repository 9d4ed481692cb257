package oracle.adf.controller.internal.binding;

import java.io.IOException;

import oracle.adf.controller.ActivityId;
import oracle.adf.controller.TaskFlowId;
import oracle.adf.controller.ViewPortContext;

/** Stand-in of ADF: the binding of a region to its task flow. */
public class DCTaskFlowBinding {

  private final TaskFlowId mTaskFlowId;
  private final String mPageDefinition;

  public DCTaskFlowBinding(TaskFlowId taskFlowId, String pageDefinition) {
    mTaskFlowId = taskFlowId;
    mPageDefinition = pageDefinition;
  }

  public TaskFlowId getTaskFlowId() {
    return mTaskFlowId;
  }

  /** The region's view port, once its page definition is loaded. */
  public ViewPortContext getViewPort() throws IOException {
    RegionUtils.getBindingContainerDef(mPageDefinition);
    return new ViewPortContext(new ActivityId(mTaskFlowId), mPageDefinition);
  }
}
