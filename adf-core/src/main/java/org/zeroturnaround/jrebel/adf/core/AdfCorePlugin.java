/*
 * Registers class bytecode processors with the JRebel integration for ADF model, controller,
 * resource bundle and MDS persistence classes, so those classes are patched as they load. JRebel
 * asks checkDependencies whether the plugin applies, which depends on the URLPDocument class being
 * found; preinit then attaches each processor to its target class by name. The two MDS document
 * processors are registered with this plugin's class loader, while the rest use the name-only
 * overload and are wrapped with duplicate patching protection. PRODUCT_PREFIX names the logger
 * shared by the generated code and ResourceMonitor.
 */
package org.zeroturnaround.jrebel.adf.core;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.jrebel.adf.core.cbp.ADFLifecycleImplCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.BindingContextCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.BindingRequestHandlerCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.DCBindingContainerDefCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.DCTaskFlowBindingCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.DefinitionContextStandardCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.DefinitionManagerCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.DelegatingPDocumentCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.FacesContextFactoryImplCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.HttpBindingRequestHandlerCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.JSFLifecycleImplCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.JUMetaObjectManagerCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.MDSSessionCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.MdsMetadataResourceProviderCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.MetadataRegistryImplCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.RegionUtilsCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.ResourceBundleWrapperRTCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.TaskFlowRegionModelCBP;
import org.zeroturnaround.jrebel.adf.core.cbp.URLPDocumentCBP;

public class AdfCorePlugin implements Plugin {

  /**
   * Logger name used by code that AdfUtil compiles into ADF classes and by ResourceMonitor, so
   * their messages share one prefix.
   */
  public static final String PRODUCT_PREFIX = "ADF-Core";

  public void preinit() {
    Integration integration = IntegrationFactory.getInstance();

    // Passed as the first argument for the two MDS document processors only; the later
    // registrations give just the class name.
    ClassLoader cl = AdfCorePlugin.class.getClassLoader();

    integration.addIntegrationProcessor(cl, "oracle.mds.internal.persistence.file.URLPDocument",
        new URLPDocumentCBP());

    integration.addIntegrationProcessor(cl, "oracle.mds.internal.persistence.DelegatingPDocument", new DelegatingPDocumentCBP());

    // This and every later processor is wrapped by withDuplicatePatchingProtection, which by its
    // name keeps a class from being patched a second time.
    integration.addIntegrationProcessor("oracle.jbo.mom.DefinitionManager",
        new DefinitionManagerCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor( "oracle.adf.model.BindingRequestHandler",
            new BindingRequestHandlerCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor( "oracle.adf.model.servlet.HttpBindingRequestHandler",
            new HttpBindingRequestHandlerCBP().withDuplicatePatchingProtection());

    // the provider class lives in different packages depending on the ADF version
    integration.addIntegrationProcessor(new String[] {
        "oracle.adfinternal.controller.metadata.provider.mds.MdsMetadataResourceProvider",
        "oracle.adfinternal.controller.metadata.provider.MdsMetadataResourceProvider"
        }, new MdsMetadataResourceProviderCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adfinternal.controller.lifecycle.ADFLifecycleImpl",
            new ADFLifecycleImplCBP().withDuplicatePatchingProtection());

    // Hooks the controller's FacesContext factory, while the next registration hooks the MDS
    // session that JrMDSSession exposes to patched code.
    integration.addIntegrationProcessor("oracle.adfinternal.controller.application.model.FacesContextFactoryImpl",
            new FacesContextFactoryImplCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.mds.core.MDSSession",
            new MDSSessionCBP().withDuplicatePatchingProtection());

    // The patched DCBindingContainerDef is what ResourceMonitor marks dirty through
    // JrDCBindingContainerDef when a binding file changes.
    integration.addIntegrationProcessor("oracle.adf.model.binding.DCBindingContainerDef",
        new DCBindingContainerDefCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adf.controller.internal.binding.TaskFlowRegionModel",
        new TaskFlowRegionModelCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adf.model.BindingContext",
            new BindingContextCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adf.controller.internal.binding.RegionUtils",
            new RegionUtilsCBP().withDuplicatePatchingProtection());

    // The patched DefinitionContextStandard lets ResourceMonitor purge dirty definitions from its
    // map through JrDefinitionContextStandard.
    integration.addIntegrationProcessor("oracle.jbo.mom.DefinitionContextStandard",
            new DefinitionContextStandardCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adf.controller.internal.binding.DCTaskFlowBinding",
            new DCTaskFlowBindingCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.jbo.uicli.mom.JUMetaObjectManager",
            new JUMetaObjectManagerCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adfinternal.controller.faces.lifecycle.JSFLifecycleImpl",
            new JSFLifecycleImplCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.javatools.resourcebundle.ResourceBundleWrapperRT",
            new ResourceBundleWrapperRTCBP().withDuplicatePatchingProtection());

    integration.addIntegrationProcessor("oracle.adf.share.common.rc.util.impl.MetadataRegistryImpl",
            new MetadataRegistryImplCBP().withDuplicatePatchingProtection());

  }


  /**
   * Checks only for the URLPDocument class resource; when it is absent (null), the plugin reports
   * its dependencies as missing.
   */
  public boolean checkDependencies(ClassLoader classLoader, ClassResourceSource classResourceSource) {
    Resource classResource = classResourceSource.getClassResource("oracle.mds.internal.persistence.file.URLPDocument");
    return classResource != null;
  }

  /**
   * Returned as an HTML list item, so it can sit inside a list of plugin descriptions.
   */
  public String getDescription() {
    return "<li>Allows ADF page definition files to be reloaded.</li>";
  }

  public String getId() {
    return "adf_core_plugin";
  }

  public String getName() {
    return "ADF Core plugin";
  }

  /**
   * Null author and website mean none is given.
   */
  public String getAuthor() {
    return null;
  }

  public String getWebsite() {
    return null;
  }
}
