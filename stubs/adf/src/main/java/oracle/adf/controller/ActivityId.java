package oracle.adf.controller;

/** Stand-in of ADF: names an activity of a task flow. */
public class ActivityId {

  private final TaskFlowId mTaskFlowId;

  public ActivityId(TaskFlowId taskFlowId) {
    mTaskFlowId = taskFlowId;
  }

  public TaskFlowId getTaskFlowId() {
    return mTaskFlowId;
  }
}
