package oracle.adf.controller;

/** Stand-in of ADF: a region's view port, showing a view activity with its page definition. */
public class ViewPortContext {

  private final ActivityId mViewActivityId;
  private final String mPageDefinition;

  public ViewPortContext(ActivityId viewActivityId, String pageDefinition) {
    mViewActivityId = viewActivityId;
    mPageDefinition = pageDefinition;
  }

  public ActivityId getViewActivityId() {
    return mViewActivityId;
  }

  public String getPageDefinition() {
    return mPageDefinition;
  }
}
