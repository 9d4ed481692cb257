/*
 * Patches each class only as it loads, through the processor a plug-in registered for it; unlike
 * the real class-reloading agent, it never reloads a class after its files change.
 */
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.Resource;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

/**
 * Stand-in of the class-reloading agent's host part: loads the plug-ins named in its argument
 * (separated by commas), starts each whose dependencies are found, and hands every class that a
 * plug-in registered to its processor as the class loads.
 */
public class Agent implements ClassFileTransformer {

  private static final Logger log = LoggerFactory.getLogger("Agent");

  public static void premain(String args, Instrumentation inst) throws Exception {
    inst.addTransformer(new Agent());
    final ClassLoader loader = ClassLoader.getSystemClassLoader();
    ClassResourceSource source = new ClassResourceSource() {
      public Resource getClassResource(String className) {
        URL url = loader.getResource(className.replace('.', '/') + ".class");
        return url == null ? null : ResourceUtil.asResource(url);
      }
    };
    for (String name : args == null ? new String[0] : args.split(",")) {
      Plugin plugin = (Plugin) Class.forName(name.trim(), true, loader).newInstance();
      if (plugin.checkDependencies(loader, source)) {
        log.info("Loaded plug-in {} ({})", plugin.getName(), plugin.getId());
        plugin.preinit();
      } else {
        log.info("Plug-in {} is not enabled: its dependencies are missing", plugin.getName());
      }
    }
  }

  public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytecode) {
    if (name == null) {
      return null;
    }
    String className = name.replace('/', '.');
    ClassBytecodeProcessor processor = IntegrationFactory.getInstance().getProcessor(loader, className);
    if (processor == null) {
      return null;
    }
    try {
      byte[] result = processor.process(loader, className, bytecode);
      log.info("Patched {}", className);
      return result;
    } catch (Throwable e) {
      log.error("Failed to patch " + className, e);
      return null;
    }
  }
}
