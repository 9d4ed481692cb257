package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: hands out named loggers. */
public class LoggerFactory {

  public static Logger getLogger(String name) {
    return new Logger(name);
  }
}
