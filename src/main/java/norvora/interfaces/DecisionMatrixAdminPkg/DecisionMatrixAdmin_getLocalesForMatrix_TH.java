package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.getLocalesForMatrix.
 */
public class DecisionMatrixAdmin_getLocalesForMatrix_TH extends ThreadHandler {

  /**
   * Creates the handler with its one field empty.
   */
  public DecisionMatrixAdmin_getLocalesForMatrix_TH() {
    super("DecisionMatrixAdmin.getLocalesForMatrix", 1);
  }
}
