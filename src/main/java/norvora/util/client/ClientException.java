package norvora.util.client;

import norvora.util.common.JDEException;

/**
 * Exception raised on the client side of a server call, for example when
 * no admin service can be reached.
 */
public class ClientException extends JDEException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception.
   * @param message what went wrong.
   */
  public ClientException(String message) {
    super(message);
  }
}
