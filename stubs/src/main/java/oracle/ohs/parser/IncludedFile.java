/*
 * Stand-in for the Oracle HTTP Server config parser: an Include directive.
 */
package oracle.ohs.parser;

public class IncludedFile extends DirectiveLine
{
  IncludedFile(String line)
  {
    super(line);
  }

  /** The name of the included file, without its quotes. */
  public String getIncludedFilename()
  {
    return getDirectiveValue().replace("\"", "");
  }
}
