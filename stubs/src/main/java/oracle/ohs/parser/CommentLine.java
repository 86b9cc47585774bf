/*
 * Stand-in for the Oracle HTTP Server config parser: a comment line or a
 * blank one.
 */
package oracle.ohs.parser;

public class CommentLine extends FileElement
{
  public CommentLine(String line)
  {
    super(line);
  }
}
