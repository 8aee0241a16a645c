package norvora.util.client;

import norvora.util.common.JDEException;

/**
 * The jOOLS admin service that the thread handlers call. Its implementation
 * is found at run time through java.util.ServiceLoader.
 */
public interface AdminService {

  /**
   * Performs a server operation on the fields of a thread handler.
   * @param operation the operation, as "Interface.method".
   * @param fields the handler's fields by index: the operation reads its
   * in fields and sets its out fields.
   * @exception JDEException if the operation fails.
   */
  void call(String operation, Object[] fields) throws JDEException;
}
