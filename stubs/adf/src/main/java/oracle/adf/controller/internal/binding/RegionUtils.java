package oracle.adf.controller.internal.binding;

import java.io.IOException;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainerDef;

/** Stand-in of ADF: finds the page definition of a region. */
public class RegionUtils {

  public static DCBindingContainerDef getBindingContainerDef(String path) throws IOException {
    BindingContext bindingContext = new BindingContext();
    return bindingContext.findBindingContainerDefByPath(path);
  }
}
