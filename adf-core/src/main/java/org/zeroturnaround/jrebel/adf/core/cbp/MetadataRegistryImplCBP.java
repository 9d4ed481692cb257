/*
 * Rewrites visitRegistryPaths so that each getResources call inside it yields
 * IntegrationFactory.getTransparentResources for the call's receiver ($0) and first argument ($1);
 * the original getResources call is not executed.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class MetadataRegistryImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(final ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {

        // importClass lets the injected source refer to IntegrationFactory by its short name.
        CBPs.process(cp, ctClass).importClass(IntegrationFactory.class)
            .instrumentAll("visitRegistryPaths",
                CBPs.replaceMethodCall(
                    "getResources",
                    "$_ = IntegrationFactory.getInstance().getTransparentResources($0, $1);"
                )
            );
    }
}
