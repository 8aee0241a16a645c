package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.saveDecisionMatrixData.
 */
public class DecisionMatrixAdmin_saveDecisionMatrixData_TH extends ThreadHandler {

  /**
   * Creates the handler with its 4 fields empty.
   */
  public DecisionMatrixAdmin_saveDecisionMatrixData_TH() {
    super("DecisionMatrixAdmin.saveDecisionMatrixData", 4);
  }
}
