/*
 * Stand-in for the Oracle HTTP Server config parser: one line of a config
 * file. Lines of no other kind, such as section lines, are plain elements.
 */
package oracle.ohs.parser;

public class FileElement
{
  private String mLine;

  public FileElement(String line)
  {
    mLine = line;
  }

  /** The text of the line as it is written back. */
  public String getLineContents()
  {
    return mLine;
  }

  void setLineContents(String line)
  {
    mLine = line;
  }
}
