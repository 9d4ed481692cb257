package oracle.adf.controller;

/** Stand-in of ADF: names a task flow by its document. */
public class TaskFlowId {

  private final String mDocumentName;

  public TaskFlowId(String documentName) {
    mDocumentName = documentName;
  }

  public String getDocumentName() {
    return mDocumentName;
  }
}
