package org.zeroturnaround.javarebel;

/** Stand-in of the agent's SDK: marks a servlet context that the agent has made for the container. */
public interface RebelServletContext {
}
