package oracle.adf.model.binding;

/** Stand-in of ADF: a page definition, holding the text it was read from. */
public class DCBindingContainerDef {

  private final String mName;
  private final String mText;

  public DCBindingContainerDef(String name, String text) {
    mName = name;
    mText = text;
  }

  public String getText() {
    return mText;
  }

  public String toString() {
    return "DCBindingContainerDef " + mName;
  }
}
