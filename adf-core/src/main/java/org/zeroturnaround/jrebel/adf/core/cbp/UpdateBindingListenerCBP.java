/*
 * Rewrites the target class's beforePhase method in place: a static logger field is added, a debug
 * message is prepended for the INIT_CONTEXT phase, and every cast expression in the method is
 * replaced by its operand. The field must exist before insertBefore compiles code that refers to
 * it.
 */
package org.zeroturnaround.jrebel.adf.core.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.expr.Cast;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class UpdateBindingListenerCBP extends CacheAwareJavassistClassBytecodeProcessor {

    @Override
    public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {

        // These imports let the injected source name Logger and LoggerFactory without package
        // prefixes.
        cp.importPackage("org.zeroturnaround.javarebel");
        cp.importPackage("java.lang.reflect");

        ctClass.addField(CtField.make("private static final Logger jrLog = LoggerFactory.getLogger(\"ADF-Core\");", ctClass));

        // Javassist throws NotFoundException here if the class declares no beforePhase, which
        // aborts processing.
        CtMethod method = ctClass.getDeclaredMethod("beforePhase");

        // Logs only for the INIT_CONTEXT phase, before the original beforePhase code runs.
        method.insertBefore("if ($1.getPhaseId() == oracle.adf.controller.v2.lifecycle.Lifecycle.INIT_CONTEXT_ID) { " +
                "  jrLog.debug(\"Initializing context\"); " +
                "}");

        // Each cast in beforePhase is replaced by its operand, so those casts no longer check
        // types.
        method.instrument(new ExprEditor() {
            @Override
            public void edit(Cast cast) throws CannotCompileException {
                // $1 is the cast's operand and $_ its result, so the value passes through
                // unchanged.
                cast.replace("$_ = $1;");
            }
        });
    }
}
