package norvora.util.client;

import java.util.Iterator;
import java.util.ServiceLoader;

import norvora.util.common.JDEException;

/**
 * Base of the thread handlers: holds the fields of one server operation by
 * index and hands them to the admin service on callServer().
 */
public abstract class ThreadHandler {

  private static AdminService stService;

  private final String operation;

  private final Object[] fields;

  /**
   * Creates a handler for a server operation.
   * @param operation the operation, as "Interface.method".
   * @param fieldCount the number of fields of the operation.
   */
  protected ThreadHandler(String operation, int fieldCount) {
    this.operation = operation;
    this.fields = new Object[fieldCount];
  }

  /**
   * Sets an in field.
   * @param index index of the field.
   * @param value value of the field.
   */
  public void setFieldValue(int index, String value) {
    fields[index] = value;
  }

  /**
   * @param index index of the field.
   * @return the field as a string, or null if it has no value.
   */
  public String getFieldValue(int index) {
    Object value = fields[index];
    return value == null ? null : value.toString();
  }

  /**
   * @param index index of the field.
   * @return the raw value of the field, or null if it has none.
   */
  public Object getRawProperty(int index) {
    return fields[index];
  }

  /**
   * Calls the server operation with the fields, which then hold its results.
   * @exception ClientException if no admin service is registered.
   * @exception JDEException if the operation fails.
   */
  public void callServer() throws JDEException {
    getService().call(operation, fields);
  }

  /**
   * @return the registered admin service, found on first use and kept.
   * @exception ClientException if none is registered.
   */
  private static synchronized AdminService getService()
    throws ClientException {
    if (stService == null) {
      Iterator<AdminService> services = ServiceLoader.load(
        AdminService.class).iterator();
      if (!services.hasNext()) {
        throw new ClientException("No admin service is registered");
      }
      stService = services.next();
    }
    return stService;
  }
}
