package org.zeroturnaround.javarebel.integration.util;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of the agent's SDK: the named activities that the host has under way on this thread. */
public class MonitorUtil {

  private static final ThreadLocal<List<String>> active = new ThreadLocal<List<String>>() {
    @Override
    protected List<String> initialValue() {
      return new ArrayList<String>();
    }
  };

  public static boolean isActive(String name) {
    return active.get().contains(name);
  }

  /** The host's side: an activity starts on this thread. */
  public static void enter(String name) {
    active.get().add(name);
  }

  /** The host's side: an activity ends on this thread. */
  public static void exit(String name) {
    active.get().remove(name);
  }
}
