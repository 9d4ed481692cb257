package oracle.adf.model;

/** Stand-in of ADF: the model's part of each request. */
public class BindingRequestHandler {

  /** No page security is configured here, so every page is viewable. */
  public boolean isPageViewable(String path) {
    return true;
  }
}
