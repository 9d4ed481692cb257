package oracle.adf.controller.v2.lifecycle;

/** Stand-in of ADF: a listener to the phases of the page lifecycle. */
public interface PagePhaseListener {
}
