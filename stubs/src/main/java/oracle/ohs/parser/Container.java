/*
 * Stand-in for the Oracle HTTP Server config parser: the elements of a
 * config file in file order.
 */
package oracle.ohs.parser;

import java.util.LinkedList;

public class Container
{
  private final LinkedList<FileElement> mElements = new LinkedList<FileElement>();

  public LinkedList<FileElement> getAllElements()
  {
    return mElements;
  }

  /** Appends the element at the end. */
  public void add(FileElement element)
  {
    mElements.add(element);
  }
}
