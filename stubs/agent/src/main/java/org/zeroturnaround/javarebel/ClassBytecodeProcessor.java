package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: turns the bytecode of a class that is loading into its patched form. */
public interface ClassBytecodeProcessor {

  byte[] process(ClassLoader classLoader, String className, byte[] bytecode) throws Exception;
}
