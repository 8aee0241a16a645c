package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.getOutcomesForMatrix.
 */
public class DecisionMatrixAdmin_getOutcomesForMatrix_TH extends ThreadHandler {

  /**
   * Creates the handler with its 3 fields empty.
   */
  public DecisionMatrixAdmin_getOutcomesForMatrix_TH() {
    super("DecisionMatrixAdmin.getOutcomesForMatrix", 3);
  }
}
