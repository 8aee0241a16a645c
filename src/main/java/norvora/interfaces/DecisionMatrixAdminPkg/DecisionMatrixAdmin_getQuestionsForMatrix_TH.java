package norvora.interfaces.DecisionMatrixAdminPkg;

import norvora.util.client.ThreadHandler;

/**
 * Thread handler of the server operation DecisionMatrixAdmin.getQuestionsForMatrix.
 */
public class DecisionMatrixAdmin_getQuestionsForMatrix_TH extends ThreadHandler {

  /**
   * Creates the handler with its 4 fields empty.
   */
  public DecisionMatrixAdmin_getQuestionsForMatrix_TH() {
    super("DecisionMatrixAdmin.getQuestionsForMatrix", 4);
  }
}
