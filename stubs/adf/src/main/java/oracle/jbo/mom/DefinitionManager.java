package oracle.jbo.mom;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;

import oracle.adf.model.binding.DCBindingContainerDef;
import oracle.adf.share.ADFContext;
import oracle.mds.internal.persistence.file.URLPDocument;

/** Stand-in of ADF: finds definitions, keeping page definitions in the session's cache. */
public class DefinitionManager {

  private final DefinitionContextStandard mSessionDefContainer = new DefinitionContextStandard();
  private DefinitionContext mCurrentDefinitionContext;

  public DefinitionContext getSessionDefContainer() {
    return mSessionDefContainer;
  }

  public synchronized DefinitionContext getCurrentDefinitionContext(boolean create) {
    if (mCurrentDefinitionContext == null && create) {
      mCurrentDefinitionContext = new DefinitionContextStandard();
    }
    return mCurrentDefinitionContext;
  }

  /**
   * @return the cached definition of the page definition file at that path of the web root, else
   *     the one read now, or null when there is no such file
   */
  public Object doFindSessionDefObject(String path) throws IOException {
    Object definition = mSessionDefContainer.findDefObj(path);
    if (definition == null) {
      ServletContext context = (ServletContext) ADFContext.getCurrent().getEnvironment().getContext();
      URL url = context.getResource(path);
      if (url == null) {
        return null;
      }
      definition = new DCBindingContainerDef(path, new URLPDocument(url).getContent());
      mSessionDefContainer.insertDefObj(path, definition, false);
    }
    return definition;
  }
}
