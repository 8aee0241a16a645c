package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.getQuestionnairesForMatrix.
 */
public class DecisionMatrixAdmin_getQuestionnairesForMatrix_TH extends ThreadHandler {

  /**
   * Creates the handler with its 2 fields empty.
   */
  public DecisionMatrixAdmin_getQuestionnairesForMatrix_TH() {
    super("DecisionMatrixAdmin.getQuestionnairesForMatrix", 2);
  }
}
