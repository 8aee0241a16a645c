package norvora.editors.decisionmatrix.servlet;

import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_getLocalesForMatrix_TH;
import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_getOutcomesForMatrix_TH;
import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_getQuestionnairesForMatrix_TH;
import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_getQuestionsForMatrix_TH;
import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_readDecisionMatrixData_TH;
import norvora.interfaces.DecisionMatrixAdminPkg.DecisionMatrixAdmin_saveDecisionMatrixData_TH;
import norvora.interfaces.ResourceAdminPkg.ResourceAdmin_readResourceByLocale_TH;
import norvora.omega3.codetable.CodeTable;
import norvora.omega3.codetable.CodeTableRepository;
import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.util.CodeItem;
import norvora.util.type.Blob;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * jOOLS servlet that responds to html commands from the client.
 */
public class DecisionMatrixEditorCommands extends HttpServlet {

  private static final long serialVersionUID = 1L;

  private static String stCodetable = "CODETABLE";

  private static String stCodetables = "CODETABLES";

  private static final String kName = "NAME";

  private static String stCodeItem = "CODE_ITEM";

  private static final String kCode = "CODE";

  private static final String kUTF8Encoding = "text/html;charset=UTF-8";

  private static final String kPipe = "|";

  private static final String kDMPropertiesName = "DecisionMatrix_Editor_Properties";

  private static final String kProperties = "properties";

  private static final String kProperty = "property";

  private static final String kKey = "key";

  private static final String kValue = "value";

  private static final String kDescription = "DESCRIPTION";

  /**
   * Processes HTTP GET requests by passing them on to doPost().
   * @param req HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param res HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the GET could not be handled.
   * @exception IOException if an input or output error occurs.
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    // Pass doPost()
    doPost(req, res);
  }

  /**
   * Processes HTTP POST requests, used for all html interactions.
   * @param req HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param res HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not be handled.
   * @exception IOException if an input or output error occurs.
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
    String command = req.getParameter("command");
    // Check if command is specified
    if (command == null || command.length() == 0) {
      throw new ServletException("A command must be specified");
    }
    // Check which command was requested by the client
    else if (command.equals("sessionRefresh")) {
      doSessionRefresh(req, res);
    } else if (command.equals("loadDecisionMatrix")) {
      doLoadDecisionMatrix(req, res);
    } else if (command.equals("saveDecisionMatrix")) {
      doSave(req, res);
    } else if (command.equals("loadQuestionnaires")) {
      doLoadQuestionnaires(req, res);
    } else if (command.equals("loadQuestions")) {
      doLoadQuestions(req, res);
    } else if (command.equals("loadCodetables")) {
      doLoadCodetables(req, res);
    } else if (command.equals("loadOutcomes")) {
      doLoadOutcomes(req, res);
    } else if (command.equals("loadLocales")) {
      doLoadLocales(req, res);
    } else {
      throw new ServletException("The command " + command
        + " is not recognised");
    }
  }

  /**
   * Handles command to just refresh session. If session has expired then
   * [re-]login will be triggered.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not be handled.
   * @exception IOException if an input or output error occurs.
   */
  private void doSessionRefresh(HttpServletRequest request,
    HttpServletResponse response) throws IOException, ServletException {
    // configure and get the writer for response
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    out.print("Session restored");
    out.close();
  }

  /**
   * Handles command to retrieve a decision matrix from the jOOLS adminService.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadDecisionMatrix(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_readDecisionMatrixData_TH read = new
        DecisionMatrixAdmin_readDecisionMatrixData_TH();
      read.setFieldValue(0,
        request.getParameter("decisionMatrixVersionID"));

      // Call server
      read.callServer();

      String versionNo = read.getFieldValue(2);
      // Get the decision matrix XML from the thread handler
      String matrixXML = read.getFieldValue(1);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      int sessionTimeout = request.getSession().getMaxInactiveInterval();

      String propertiesStr = "";

      if (matrixXML != null && matrixXML.length() != 0) {
        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory
            .newInstance();
          DocumentBuilder docBuilder = factory.newDocumentBuilder();
          Document propsDoc = docBuilder.newDocument();

          addProperties(propsDoc, request.getParameter("locale"),
            DecisionMatrixEditorCommands.kDMPropertiesName);

          if (propsDoc.getElementsByTagName(
            DecisionMatrixEditorCommands.kProperties).getLength() != 0) {

            // OK. Transform to String
            propertiesStr = convertXMLDocumentToString(propsDoc);
          } else {
            propertiesStr = "";
          }

        } catch (ParserConfigurationException e) {
          e.printStackTrace();
        } catch (TransformerConfigurationException e) {
          e.printStackTrace();
        } catch (TransformerException e) {
          e.printStackTrace();
        }
      }

      /*
       * Wrap matrix XML and editor properties in a MatrixInfo element
       */
      String matrixInfo = "<MatrixInfo versionNo='" + versionNo
        + "' sessionTimeOut='" + String.valueOf(sessionTimeout) + "'>"
        + matrixXML + propertiesStr + "</MatrixInfo>";

      // Print results if decision matrix was loaded successfully
      if (matrixXML != null) {
        out.print(matrixInfo);
      }
      // Otherwise print an informative error message
      else {
        out.print("Decision matrix loading failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Decision matrix loading failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Decision matrix loading failed!");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the named properties resource for the given locale and adds its
   * entries as property elements under a properties element of the document.
   * Nothing is added if the resource is missing or empty.
   */
  private void addProperties(Document document, String locale,
    String decisionMatrixPropertiesName) throws IOException, JDEException {

    ResourceAdmin_readResourceByLocale_TH th = new ResourceAdmin_readResourceByLocale_TH();
    th.setFieldValue(4, decisionMatrixPropertiesName);
    th.setFieldValue(2,locale);
    th.callServer();

    Blob propsBlob = (Blob ) th.getRawProperty(10);

    if (propsBlob == null || propsBlob.length() == 0) {
      return;
    }

    Properties props = new Properties();

    props.load(new ByteArrayInputStream(propsBlob.copyBytes()));

    Enumeration<Object> keys = props.keys();

    // OK, add DecisionMatrixEditor Properties tag to document
    Element editorProperties = document
      .createElement(DecisionMatrixEditorCommands.kProperties);

    Element docElement = document.getDocumentElement();

    if (docElement == null) {
      document.appendChild(editorProperties);
    } else {
      docElement.appendChild(editorProperties);
    }

    // OK, walk through all keys and get value
    while (keys.hasMoreElements()) {
      Element property = document
        .createElement(DecisionMatrixEditorCommands.kProperty);

      String key = (String) keys.nextElement();

      property.setAttribute(DecisionMatrixEditorCommands.kKey, key);
      property.setAttribute(DecisionMatrixEditorCommands.kValue, props
        .getProperty(key));

      editorProperties.appendChild(property);
    }
  }

  /**
   * Convenience method for converting the given XML document to a string.
   *
   * @param xmlDoc Document that should be converted.
   *
   * @return Input document as a string.
   *
   * @throws TransformerConfigurationException
   * @throws TransformerException
   */
  private String convertXMLDocumentToString(Document xmlDoc)
    throws TransformerConfigurationException, TransformerException {

    // Create a transformer to write out the XML
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

    Source src = new DOMSource(xmlDoc);

    StringWriter writer = new StringWriter();

    Result result = new StreamResult(writer);

    transformer.transform(src, result);

    return writer.toString();

  }

  /**
   * Handles command to save a decision matrix through the jOOLS adminService.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doSave(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    // Get decision matrix XML from request
    String matrixXML = request.getParameter("decisionMatrixXML");
    String decisionMatrixID = request.getParameter("decisionMatrixID");
    String versionNo = request.getParameter("versionNo");

    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_saveDecisionMatrixData_TH save = new
        DecisionMatrixAdmin_saveDecisionMatrixData_TH();
      save.setFieldValue(0, decisionMatrixID);
      save.setFieldValue(2, versionNo);
      save.setFieldValue(1, matrixXML);

      // Tell the server to save this decision matrix
      save.callServer();

      String returnVersionNo = save.getFieldValue(3);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print results if decision matrix was saved successfully
      if (matrixXML != null && returnVersionNo != null) {
        out.print(returnVersionNo);
      }
      // Otherwise print an informative error message
      else {
        out.print("Decision matrix saving failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Decision matrix saving failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Decision matrix saving failed!");
    }
  }

  /**
   * Handles command to retrieve all questionnaires from the given matrix.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadQuestionnaires(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_getQuestionnairesForMatrix_TH getQuestionnaires = new
        DecisionMatrixAdmin_getQuestionnairesForMatrix_TH();
      getQuestionnaires.setFieldValue(0, request
        .getParameter("decisionMatrixVersionID"));

      // Call server
      getQuestionnaires.callServer();

      // Get the questionnaire XML from the thread handler
      String questionnairesXML = getQuestionnaires.getFieldValue(1);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print result if questionnaires were loaded successfully
      if (questionnairesXML != null) {
        out.print(questionnairesXML);
      }
      // Otherwise print an informative error message
      else {
        out.print("Loading of questionnaires failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of questionnaires failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of questionnaires failed!");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles command to retrieve all questions from the given questionnaire.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadQuestions(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_getQuestionsForMatrix_TH getQuestions = new
        DecisionMatrixAdmin_getQuestionsForMatrix_TH();
      getQuestions.setFieldValue(0, request
        .getParameter("questionnaireVersionID"));
      getQuestions.setFieldValue(1, request
        .getParameter("decisionMatrixVersionID"));
      getQuestions.setFieldValue(3, request
        .getParameter("existingQuestionIds"));

      // Call server
      getQuestions.callServer();

      // Get the questions XML from the thread handler
      String questionsXML = getQuestions.getFieldValue(2);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print result if questions were loaded successfully
      if (questionsXML != null) {
        out.print(questionsXML);
      }
      // Otherwise print an informative error message
      else {
        out.print("Loading of questions failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of questions failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of questions failed!");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles command to retrieve all the specified codetables.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadCodetables(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    String codetableNames = request.getParameter("tableNames");
    String locale = request.getParameter("locale");

    try {
      String codeTableItemsXML = getCodetables(codetableNames, locale);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print results if codetables were retrieved successfully
      if (codeTableItemsXML != null) {
        out.print(codeTableItemsXML);
      }
      // Otherwise print an informative error message
      else {
        out.print("Loading of code tables failed!");
      }

      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Helper method in order to retrieve codetables from cache.
   *
   * @param codetableNames codetableNames that should be searched for.
   * @param locale Locale that should be searched for.
   *
   * @return The retrieved codetable data as XML string.
   */
  private String getCodetables(String codetableNames, String locale) {
    // Get code tables from persistence
    CodeTableRepository codeTableRepository = CodeTableRepository
      .getInstance();

    // Construct codetables element for html response
    org.jdom.Element codeTablesElement = new org.jdom.Element(stCodetables);
    org.jdom.Element codeTableElement, codetableItemElement;
    CodeTable codeTable;

    // Get names of codetables to retrieve
    StringTokenizer codetables = new StringTokenizer(codetableNames,
      kPipe);

    // Add data for each codetable to response
    String codetableName;
    ArrayList<String> processedCodetables = new ArrayList<String>();
    while (codetables.hasMoreTokens()) {
      codetableName = codetables.nextToken();

      // Only process codetable if not done before
      if (!processedCodetables.contains(codetableName)) {
        processedCodetables.add(codetableName);

        try {
          // Retrieve codetable from persistence
          codeTable = codeTableRepository.getCodeTable(codetableName,
            new Locale(locale));

          // Construct codetable element for html response
          codeTableElement = new org.jdom.Element(stCodetable);
          codeTableElement.setAttribute(kName, codetableName);

          // Process all codetable items within current codetable
          for (CodeItem codeItem : codeTable) {
            // Construct codetableItem element for html response
            codetableItemElement = new org.jdom.Element(stCodeItem);
            codetableItemElement.setAttribute(kCode, codeItem.getCode());
            codetableItemElement.setAttribute(kDescription, codeItem
              .getDescription());

            // Add this codeTableItem to the codetable's codeTableItems
            codeTableElement.addContent(codetableItemElement);
          }

          // Add codetable to response
          codeTablesElement.addContent(codeTableElement);
        } catch (JDEException e) {
          e.printStackTrace();
        }
      }
    }

    // Return results as XML string
    XMLOutputter outputter = new XMLOutputter();
    return outputter.outputString(codeTablesElement);
  }

  /**
   * Handles command to retrieve all outcome elements from the given matrix.
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadOutcomes(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_getOutcomesForMatrix_TH getOutcomes = new
        DecisionMatrixAdmin_getOutcomesForMatrix_TH();
      getOutcomes.setFieldValue(0, request
        .getParameter("decisionMatrixVersionID"));
      getOutcomes.setFieldValue(2, request
        .getParameter("existingOutcomeIds"));

      // Call server
      getOutcomes.callServer();

      // Get the outcome XML from the thread handler
      String outcomesXML = getOutcomes.getFieldValue(1);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print result if outcomes were loaded successfully
      if (outcomesXML != null) {
        out.print(outcomesXML);
      }
      // Otherwise print an informative error message
      else {
        out.print("Loading of outcomes failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of outcomes failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of outcomes failed!");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles command to retrieve all enabled locales for decision matrix
   * (from resource management).
   *
   * @param request HttpServletRequest object that contains the request
   * that the servlet is processing.
   * @param response HttpServletResponse object that contains the response
   * the servlet returns to the client.
   *
   * @exception ServletException if the request for the POST could not
   * be handled.
   * @exception IOException if an input or output error occurs
   * during the processing.
   */
  private void doLoadLocales(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {

      // Use native methods to perform a jOOLS adminService call
      DecisionMatrixAdmin_getLocalesForMatrix_TH getLocales = new
        DecisionMatrixAdmin_getLocalesForMatrix_TH();

      // Call server
      getLocales.callServer();

      // Get the locale XML from the thread handler
      String localesXML = getLocales.getFieldValue(0);

      // Initialise response
      response.setContentType(kUTF8Encoding);
      PrintWriter out = response.getWriter();

      // Print result if locales were loaded successfully
      if (localesXML != null) {
        out.print(localesXML);
      }
      // Otherwise print an informative error message
      else {
        out.print("Loading of locales failed!");
      }

      out.close();
    } catch (ClientException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of locales failed!");
    } catch (JDEException e) {
      e.printStackTrace();
      response.getWriter().print("Loading of locales failed!");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
