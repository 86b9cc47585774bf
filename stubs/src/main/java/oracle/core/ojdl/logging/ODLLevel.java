/*
 * Stand-in for the Upgrade Assistant's ODL logging: only the levels
 * that the Forms plug-in logs at.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level
{
  public static final Level ERROR        = new ODLLevel("ERROR", 1000);
  public static final Level NOTIFICATION = new ODLLevel("NOTIFICATION", 800);
  public static final Level TRACE        = new ODLLevel("TRACE", 500);

  private ODLLevel(String name, int value)
  {
    super(name, value);
  }
}
