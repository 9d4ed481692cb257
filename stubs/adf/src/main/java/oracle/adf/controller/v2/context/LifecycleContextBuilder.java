package oracle.adf.controller.v2.context;

/** Stand-in of ADF: builds the context of each lifecycle run; applications put their own subclass in place. */
public class LifecycleContextBuilder {
}
