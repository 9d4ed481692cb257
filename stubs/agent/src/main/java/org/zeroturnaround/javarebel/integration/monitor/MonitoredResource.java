package org.zeroturnaround.javarebel.integration.monitor;

import org.zeroturnaround.javarebel.Resource;

/** Stand-in of the agent's SDK: a resource watched for changes of its last-modified time. */
public class MonitoredResource {

  private final Resource resource;
  private long lastModified;

  public MonitoredResource(Resource resource) {
    this.resource = resource;
    this.lastModified = resource.lastModified();
  }

  /** @return true once for each change of the resource's last-modified time */
  public synchronized boolean modified() {
    long now = resource.lastModified();
    if (now == lastModified) {
      return false;
    }
    lastModified = now;
    return true;
  }

  public String toString() {
    return resource.toString();
  }
}
