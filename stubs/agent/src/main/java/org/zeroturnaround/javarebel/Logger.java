package org.zeroturnaround.javarebel;

/**
 * Stand-in of the agent's SDK: prints to standard error. Each {} is filled with the next argument;
 * a Throwable left over after that is printed with its stack trace. The overloads are not varargs,
 * since code that Javassist compiles cannot call varargs methods.
 */
public class Logger {

  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public void debug(String message) {
    log("DEBUG", message);
  }

  public void debug(String message, Object arg) {
    log("DEBUG", message, arg);
  }

  public void info(String message) {
    log("INFO", message);
  }

  public void info(String message, Object arg) {
    log("INFO", message, arg);
  }

  public void info(String message, Object arg1, Object arg2) {
    log("INFO", message, arg1, arg2);
  }

  public void warn(String message) {
    log("WARN", message);
  }

  public void warn(String message, Object arg) {
    log("WARN", message, arg);
  }

  public void error(String message, Object arg) {
    log("ERROR", message, arg);
  }

  private void log(String level, String message, Object... args) {
    StringBuilder text = new StringBuilder("[" + name + "] " + level + " ");
    int used = 0;
    int from = 0;
    for (int at; used < args.length && (at = message.indexOf("{}", from)) >= 0; from = at + 2) {
      text.append(message, from, at).append(args[used++]);
    }
    text.append(message.substring(from));
    synchronized (System.err) {
      System.err.println(text);
      if (used < args.length && args[args.length - 1] instanceof Throwable) {
        ((Throwable) args[args.length - 1]).printStackTrace();
      }
    }
  }
}
