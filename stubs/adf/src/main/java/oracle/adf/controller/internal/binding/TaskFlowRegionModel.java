package oracle.adf.controller.internal.binding;

import java.io.IOException;

import oracle.adf.controller.ViewPortContext;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCBindingContainerDef;

/** Stand-in of ADF: the model of a region that shows a task flow. */
public class TaskFlowRegionModel {

  /** @return the bindings of the view port's page definition, or null when there is none */
  public DCBindingContainer getCurrentBindingContainer(ViewPortContext viewPort) throws IOException {
    DCBindingContainerDef def = RegionUtils.getBindingContainerDef(viewPort.getPageDefinition());
    return def == null ? null : new DCBindingContainer(def);
  }
}
