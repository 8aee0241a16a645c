package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.readDecisionMatrixData.
 */
public class DecisionMatrixAdmin_readDecisionMatrixData_TH extends ThreadHandler {

  /**
   * Creates the handler with its 3 fields empty.
   */
  public DecisionMatrixAdmin_readDecisionMatrixData_TH() {
    super("DecisionMatrixAdmin.readDecisionMatrixData", 3);
  }
}
