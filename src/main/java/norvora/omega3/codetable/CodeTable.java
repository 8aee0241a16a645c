package norvora.omega3.codetable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvora.util.common.util.CodeItem;

/**
 * A code table in one locale: its code items in order.
 */
public class CodeTable implements Iterable<CodeItem> {

  private final List<CodeItem> items = new ArrayList<CodeItem>();

  /**
   * Adds an item at the end of the table.
   * @param item the code item to add.
   */
  void add(CodeItem item) {
    items.add(item);
  }

  /**
   * @return the code items of the table, in order.
   */
  @Override
  public Iterator<CodeItem> iterator() {
    return items.iterator();
  }
}
