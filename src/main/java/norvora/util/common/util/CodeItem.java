package norvora.util.common.util;

/**
 * One item of a code table: a code and its description.
 */
public class CodeItem {

  private final String code;

  private final String description;

  /**
   * Creates a code item.
   * @param code the code.
   * @param description the description of the code.
   */
  public CodeItem(String code, String description) {
    this.code = code;
    this.description = description;
  }

  /**
   * @return the code.
   */
  public String getCode() {
    return code;
  }

  /**
   * @return the description of the code.
   */
  public String getDescription() {
    return description;
  }
}
