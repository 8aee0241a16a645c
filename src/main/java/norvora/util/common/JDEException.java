package norvora.util.common;

/**
 * Checked exception of server calls and code-table look-ups.
 */
public class JDEException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception.
   * @param message what went wrong.
   */
  public JDEException(String message) {
    super(message);
  }
}
