package velnotro;

/**
 * One node of a touch path: its name and what identifies it (layout id, test tag, text). Masking
 * has three states: unset, masked and unmasked.
 */
public class TouchNodeDescriptor {
  private final String name;
  private String layoutId;
  private String testTag;
  private String text;
  private Boolean masked = null;

  public TouchNodeDescriptor(String name) {
    this.name = name;
  }

  public void mask() {
    masked = Boolean.TRUE;
  }

  public void unmask() {
    masked = Boolean.FALSE;
  }

  public boolean isMasked() {
    return Boolean.TRUE.equals(masked);
  }

  public boolean isUnmasked() {
    return Boolean.FALSE.equals(masked);
  }

  public void setLayoutId(String layoutId) {
    this.layoutId = layoutId;
  }

  public void setTestTag(String testTag) {
    this.testTag = testTag;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getName() {
    return name;
  }

  public String getLayoutId() {
    return layoutId;
  }

  public String getTestTag() {
    return testTag;
  }

  public String getText() {
    return text;
  }
}
