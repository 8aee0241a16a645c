package norvora.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import norvora.util.client.AdminService;
import norvora.util.common.JDEException;
import norvora.util.type.Blob;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/*
 * Stand-in for the jOOLS admin service, which can't be had here. It reads
 * admin-service-seed.xml once at start and keeps its state in memory for the
 * life of the process.
 */
public class AdminServiceStandIn implements AdminService {

  private static final String kSeedFile = "/admin-service-seed.xml";

  private final Element seed;

  /**
   * Loads the seed data.
   * @exception Exception if the seed file can't be read.
   */
  public AdminServiceStandIn() throws Exception {
    Document document = new SAXBuilder().build(
      AdminServiceStandIn.class.getResource(kSeedFile));
    seed = document.getRootElement();
  }

  /**
   * Performs the named operation on the handler's fields.
   * @param operation the operation, as "Interface.method".
   * @param fields the handler's fields by index.
   * @exception JDEException if the operation is unknown or fails.
   */
  @Override
  public synchronized void call(String operation, Object[] fields)
    throws JDEException {
    if (operation.equals("DecisionMatrixAdmin.readDecisionMatrixData")) {
      Element matrix = getMatrix(fields[0]);
      fields[1] = matrix.getChildText("XML");
      fields[2] = matrix.getAttributeValue("VERSION_NO");
    } else if (operation.equals(
      "DecisionMatrixAdmin.saveDecisionMatrixData")) {
      saveMatrix(getMatrix(fields[0]), (String) fields[1], fields);
    } else if (operation.equals(
      "DecisionMatrixAdmin.getQuestionnairesForMatrix")) {
      fields[1] = list("QUESTIONNAIRES", findMatrix(fields[0]),
        "QUESTIONNAIRE", null);
    } else if (operation.equals("DecisionMatrixAdmin.getQuestionsForMatrix")) {
      fields[2] = list("QUESTIONS", find(findMatrix(fields[1]),
        "QUESTIONNAIRE", "ID", fields[0]), "QUESTION", fields[3]);
    } else if (operation.equals("DecisionMatrixAdmin.getOutcomesForMatrix")) {
      fields[1] = list("OUTCOMES", findMatrix(fields[0]), "OUTCOME",
        fields[2]);
    } else if (operation.equals("DecisionMatrixAdmin.getLocalesForMatrix")) {
      fields[0] = list("LOCALES", seed, "LOCALE", null);
    } else if (operation.equals("ResourceAdmin.readResourceByLocale")) {
      for (Object child : seed.getChildren("RESOURCE")) {
        Element resource = (Element) child;
        if (resource.getAttributeValue("NAME").equals(fields[4])
          && resource.getAttributeValue("LOCALE").equals(fields[2])) {
          // Properties are read as ISO 8859-1
          fields[10] = new Blob(resource.getText().getBytes(
            StandardCharsets.ISO_8859_1));
        }
      }
    } else {
      throw new JDEException("Unknown operation " + operation);
    }
  }

  /**
   * Stores new matrix XML under a new version number, if the given version
   * number is the stored one. Without XML nothing is stored.
   */
  private void saveMatrix(Element matrix, String matrixXML, Object[] fields)
    throws JDEException {
    String versionNo = matrix.getAttributeValue("VERSION_NO");
    if (matrixXML != null) {
      if (!versionNo.equals(fields[2])) {
        throw new JDEException("Version " + fields[2] + " is stale, stored is "
          + versionNo);
      }
      versionNo = String.valueOf(Integer.parseInt(versionNo) + 1);
      matrix.removeChild("XML");
      matrix.addContent(new Element("XML").setText(matrixXML));
      matrix.setAttribute("VERSION_NO", versionNo);
    }
    fields[3] = versionNo;
  }

  /**
   * @return the matrix with the given ID.
   * @exception JDEException if there is none.
   */
  private Element getMatrix(Object id) throws JDEException {
    Element matrix = findMatrix(id);
    if (matrix == null) {
      throw new JDEException("Unknown decision matrix " + id);
    }
    return matrix;
  }

  /**
   * @return the matrix with the given ID, or null.
   */
  private Element findMatrix(Object id) {
    return find(seed, "MATRIX", "ID", id);
  }

  /**
   * @return the first child of the given name whose attribute has the given
   * value, or null.
   */
  private Element find(Element parent, String name, String attribute,
    Object value) {
    if (parent != null) {
      for (Object child : parent.getChildren(name)) {
        if (((Element) child).getAttributeValue(attribute).equals(value)) {
          return (Element) child;
        }
      }
    }
    return null;
  }

  /**
   * Lists the named children of a parent, with their attributes, less those
   * whose IDs are in existingIds.
   * @param listName name of the list element.
   * @param parent element whose children are listed, or null for none.
   * @param name name of the children to list.
   * @param existingIds IDs to leave out, separated by |, or null.
   * @return the list as an XML string.
   */
  private String list(String listName, Element parent, String name,
    Object existingIds) {
    List<String> leaveOut = new ArrayList<String>();
    if (existingIds != null) {
      StringTokenizer ids = new StringTokenizer((String) existingIds, "|");
      while (ids.hasMoreTokens()) {
        leaveOut.add(ids.nextToken());
      }
    }
    Element listElement = new Element(listName);
    if (parent != null) {
      for (Object child : parent.getChildren(name)) {
        Element item = (Element) ((Element) child).clone();
        if (!leaveOut.contains(item.getAttributeValue("ID"))) {
          item.removeContent();
          listElement.addContent(item);
        }
      }
    }
    return new XMLOutputter().outputString(listElement);
  }
}
