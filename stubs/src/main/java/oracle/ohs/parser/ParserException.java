/*
 * Stand-in for the Oracle HTTP Server config parser: a line that cannot
 * be read.
 */
package oracle.ohs.parser;

public class ParserException extends Exception
{
  public ParserException(String message)
  {
    super(message);
  }
}
