/*
 * Runs the editor servlet's commands by posting mocked requests and comparing the text written to
 * the response with the seeded admin-service data and the code tables. post turns name/value pairs
 * into request parameters, attaches a session whose timeout is 1800 seconds, captures the response
 * writer and returns what was written; loadMatrix parses that text as XML. The admin service found
 * by ThreadHandler is kept in a static field, and its data lives in memory, so a save in one test
 * is seen by later tests in any order.
 */
package norvora.editors.decisionmatrix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Tests the servlet's commands through the thread handlers, the admin
 * service's stand-in and the shipped code tables. Only the save tests
 * change matrix 1, and they read its version first.
 */
public class DecisionMatrixEditorCommandsTest {

  /**
   * Posts a command as the container does.
   * @param parameters request parameters, as name, value, name, value...
   * @return the answer written to the response.
   */
  private String post(String... parameters) throws Exception {
    HttpServletRequest request = mock(HttpServletRequest.class);
    for (int i = 0; i < parameters.length; i += 2) {
      // Parameters come in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
      // parameters[i + 1]; any name left unstubbed reads as null from the mock.
      when(request.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
    }
    HttpSession session = mock(HttpSession.class);
    // The answers are expected to echo this 1800 as sessionTimeOut.
    when(session.getMaxInactiveInterval()).thenReturn(1800);
    when(request.getSession()).thenReturn(session);
    HttpServletResponse response = mock(HttpServletResponse.class);
    StringWriter answer = new StringWriter();
    when(response.getWriter()).thenReturn(new PrintWriter(answer));
    new DecisionMatrixEditorCommands().doPost(request, response);
    return answer.toString();
  }

  /**
   * Loads a matrix and parses its MatrixInfo.
   */
  private Element loadMatrix(String id, String locale) throws Exception {
    String answer = post("command", "loadDecisionMatrix",
      "decisionMatrixVersionID", id, "locale", locale);
    // The answer is parsed from its UTF-8 bytes, so German descriptions and other non-ASCII text
    // survive the round trip.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)))
      .getDocumentElement();
  }

  @Test
  public void sessionRefresh() throws Exception {
    assertEquals("Session restored", post("command", "sessionRefresh"));
  }

  @Test
  public void loadDecisionMatrixWrapsXmlAndProperties() throws Exception {
    Element info = loadMatrix("1", "en");
    assertEquals("MatrixInfo", info.getTagName());
    // Only the digit form is checked, because the save tests may already have raised matrix 1's
    // version, and test order is not fixed.
    assertTrue(info.getAttribute("versionNo").matches("\\d+"));
    assertEquals("1800", info.getAttribute("sessionTimeOut"));
    assertEquals(1, info.getElementsByTagName("DecisionMatrix").getLength());
    Element property = (Element) info.getElementsByTagName("property")
      .item(0);
    assertEquals("gridColumns", property.getAttribute("key"));
    assertEquals("4", property.getAttribute("value"));
  }

  @Test
  public void matrixInfoWithoutPropertiesOrXml() throws Exception {
    // Matrix 1 has a properties element in locale en but none is expected in de.
    assertEquals(0, loadMatrix("1", "de").getElementsByTagName("properties")
      .getLength());
    // Matrix 2 is expected to give an empty MatrixInfo, holding neither XML nor properties.
    assertEquals("<MatrixInfo versionNo='1' sessionTimeOut='1800'>"
      + "</MatrixInfo>", post("command", "loadDecisionMatrix",
      "decisionMatrixVersionID", "2", "locale", "en"));
    // For matrix 3 the expected answer is only the failure text, with no MatrixInfo.
    assertEquals("Decision matrix loading failed!", post("command",
      "loadDecisionMatrix", "decisionMatrixVersionID", "3", "locale", "en"));
  }

  @Test
  public void saveDecisionMatrixThenLoad() throws Exception {
    int versionNo = Integer.parseInt(loadMatrix("1", "de").getAttribute(
      "versionNo"));
    String xml = "<DecisionMatrix NAME=\"Saved\"/>";
    // The data service adds 1 to the stored version on a save, so saving from version 5 answers
    // "6".
    assertEquals(String.valueOf(versionNo + 1), post("command",
      "saveDecisionMatrix", "decisionMatrixID", "1", "versionNo",
      String.valueOf(versionNo), "decisionMatrixXML", xml));
    assertEquals("<MatrixInfo versionNo='" + (versionNo + 1)
      + "' sessionTimeOut='1800'>" + xml + "</MatrixInfo>", post("command",
      "loadDecisionMatrix", "decisionMatrixVersionID", "1", "locale", "de"));
  }

  @Test
  public void saveWithStaleVersionOrNoXmlStoresNothing() throws Exception {
    Element before = loadMatrix("1", "de");
    String versionNo = before.getAttribute("versionNo");
    // Version "0" differs from the stored number, so saveMatrix throws its stale-version
    // JDEException and stores nothing.
    assertEquals("Decision matrix saving failed!", post("command",
      "saveDecisionMatrix", "decisionMatrixID", "1", "versionNo", "0",
      "decisionMatrixXML", "<DecisionMatrix NAME=\"Stale\"/>"));
    // No decisionMatrixXML parameter is given, so the servlet reads null for it.
    assertEquals("Decision matrix saving failed!", post("command",
      "saveDecisionMatrix", "decisionMatrixID", "1", "versionNo", versionNo));
    Element after = loadMatrix("1", "de");
    assertEquals(versionNo, after.getAttribute("versionNo"));
    // isEqualNode compares the whole parsed tree, proving that neither failed save changed the XML
    // or the properties.
    assertTrue(before.isEqualNode(after));
  }

  @Test
  public void loadQuestionnaires() throws Exception {
    assertEquals("<QUESTIONNAIRES><QUESTIONNAIRE ID=\"10\" NAME=\"Applicant\" />"
      + "<QUESTIONNAIRE ID=\"11\" NAME=\"Property\" /></QUESTIONNAIRES>",
      post("command", "loadQuestionnaires", "decisionMatrixVersionID", "1"));
  }

  @Test
  public void loadQuestionsLeavesOutExistingIds() throws Exception {
    // list() splits "101|103" on the bar, so only question 102 of questionnaire 10 remains.
    assertEquals("<QUESTIONS><QUESTION ID=\"102\" "
      + "TEXT=\"What is the yearly income?\" /></QUESTIONS>", post("command",
      "loadQuestions", "questionnaireVersionID", "10",
      "decisionMatrixVersionID", "1", "existingQuestionIds", "101|103"));
  }

  @Test
  public void loadOutcomesLeavesOutExistingIds() throws Exception {
    // Outcome 202 is left out; the others keep their seed order.
    assertEquals("<OUTCOMES><OUTCOME ID=\"201\" NAME=\"Approve\" />"
      + "<OUTCOME ID=\"203\" NAME=\"Decline\" /></OUTCOMES>", post("command",
      "loadOutcomes", "decisionMatrixVersionID", "1",
      "existingOutcomeIds", "202"));
  }

  @Test
  public void loadLocales() throws Exception {
    assertEquals("<LOCALES><LOCALE CODE=\"en\" NAME=\"English\" />"
      + "<LOCALE CODE=\"de\" NAME=\"Deutsch\" /></LOCALES>",
      post("command", "loadLocales"));
  }

  /**
   * A repeated name is listed once; an unknown name, and a table with no
   * entry for the locale (Region), are left out.
   */
  @Test
  public void loadCodetablesListsEachKnownTableOnce() throws Exception {
    // RiskLevel is asked for twice but listed once, in the order first asked, and its descriptions
    // are in German because the locale is de.
    assertEquals("<CODETABLES><CODETABLE NAME=\"RiskLevel\">"
      + "<CODE_ITEM CODE=\"L\" DESCRIPTION=\"Niedrig\" />"
      + "<CODE_ITEM CODE=\"M\" DESCRIPTION=\"Mittel\" />"
      + "<CODE_ITEM CODE=\"H\" DESCRIPTION=\"Hoch\" /></CODETABLE>"
      + "<CODETABLE NAME=\"Decision\">"
      + "<CODE_ITEM CODE=\"A\" DESCRIPTION=\"Annehmen\" />"
      + "<CODE_ITEM CODE=\"R\" DESCRIPTION=\"Weiterleiten\" />"
      + "<CODE_ITEM CODE=\"D\" DESCRIPTION=\"Ablehnen\" /></CODETABLE>"
      + "</CODETABLES>", post("command", "loadCodetables", "tableNames",
      "RiskLevel|Decision|RiskLevel|Unknown|Region", "locale", "de"));
  }

  @Test
  public void missingOrUnknownCommandFails() throws Exception {
    // A null command, passed as a parameter whose stubbed value is null, must fail in the same way
    // as an unknown command.
    for (String command : new String[] {null, "unknown"}) {
      try {
        post("command", command);
        fail("No ServletException for command " + command);
      } catch (ServletException e) {
        // expected
      }
    }
  }
}
