package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.ConfigurationFactory;

/** Stand-in of the agent's SDK: lets a run through at most once per check interval. */
public class ReRunThrottler {

  private long lastRun;

  /** @return true while less than the check interval has passed since the last run let through */
  public synchronized boolean shouldThrottle() {
    long now = System.currentTimeMillis();
    if (lastRun != 0 && now - lastRun < ConfigurationFactory.getInstance().getCheckInterval()) {
      return true;
    }
    lastRun = now;
    return false;
  }
}
