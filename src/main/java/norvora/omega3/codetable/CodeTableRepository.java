package norvora.omega3.codetable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import norvora.util.common.JDEException;
import norvora.util.common.util.CodeItem;

/**
 * Repository of the code tables. Reads them once from the data file
 * codetables.txt and keeps them (the cache).
 * Each line of the file is one item: name|locale|code|description.
 */
public class CodeTableRepository {

  private static final String kDataFile = "/codetables.txt";

  private static CodeTableRepository stInstance;

  /** Code tables by name and locale, as "name|locale" */
  private final Map<String, CodeTable> codeTables =
    new HashMap<String, CodeTable>();

  /**
   * @return the one repository, read on first use.
   */
  public static synchronized CodeTableRepository getInstance() {
    if (stInstance == null) {
      stInstance = new CodeTableRepository();
    }
    return stInstance;
  }

  /**
   * Reads all code tables from the data file.
   */
  private CodeTableRepository() {
    InputStream in = CodeTableRepository.class.getResourceAsStream(kDataFile);
    if (in == null) {
      throw new IllegalStateException(kDataFile + " is missing");
    }
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in,
      StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.trim().length() == 0 || line.startsWith("#")) {
          continue;
        }
        String[] parts = line.split("\\|", 4);
        String key = parts[0] + "|" + parts[1];
        CodeTable codeTable = codeTables.get(key);
        if (codeTable == null) {
          codeTable = new CodeTable();
          codeTables.put(key, codeTable);
        }
        codeTable.add(new CodeItem(parts[2], parts[3]));
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + kDataFile, e);
    }
  }

  /**
   * Gets the named code table in the given locale.
   * @param name name of the code table.
   * @param locale locale of the descriptions.
   * @return the code table.
   * @exception JDEException if there is no such table for that locale.
   */
  public CodeTable getCodeTable(String name, Locale locale)
    throws JDEException {
    CodeTable codeTable = codeTables.get(name + "|" + locale);
    if (codeTable == null) {
      throw new JDEException("No code table " + name + " for locale "
        + locale);
    }
    return codeTable;
  }
}
