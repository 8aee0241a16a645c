package norvora.interfaces.ResourceAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation ResourceAdmin.readResourceByLocale.
 */
public class ResourceAdmin_readResourceByLocale_TH extends ThreadHandler {

  /**
   * Creates the handler with its 11 fields empty.
   */
  public ResourceAdmin_readResourceByLocale_TH() {
    super("ResourceAdmin.readResourceByLocale", 11);
  }
}
