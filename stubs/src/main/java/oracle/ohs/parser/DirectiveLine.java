/*
 * Stand-in for the Oracle HTTP Server config parser: a directive line,
 * its name followed by its value.
 */
package oracle.ohs.parser;

public class DirectiveLine extends FileElement
{
  private final String mName;
  private String mValue;

  /** A new directive; parent is the container it belongs to, if any. */
  public DirectiveLine(String name, String value, Container parent)
  {
    super(name + " " + value);
    mName = name;
    mValue = value;
  }

  DirectiveLine(String line)
  {
    super(line);
    String[] parts = line.trim().split("\\s+", 2);
    mName = parts[0];
    mValue = parts.length > 1 ? parts[1] : "";
  }

  public String getDirectiveName()
  {
    return mName;
  }

  public String getDirectiveValue()
  {
    return mValue;
  }

  /** Changes the value, and so the line that is written back. */
  public void setValue(String value)
  {
    mValue = value;
    setLineContents(mName + " " + value);
  }
}
