/*
 * Stand-in for the Upgrade Assistant: the homes and versions that the user
 * chose, read from the system properties ua.*.
 */
package oracle.ias.upgrade;

public class HomeManager
{
  public static String getSourceHomePath()
  {
    return System.getProperty("ua.sourceHome");
  }

  public static String getSourceVersion()
  {
    return System.getProperty("ua.sourceVersion");
  }

  public static String getSourcePatchVersion()
  {
    return System.getProperty("ua.sourcePatchVersion");
  }

  public static String getDestHomePath()
  {
    return System.getProperty("ua.destHome");
  }

  public static String getDestVersion()
  {
    return System.getProperty("ua.destVersion");
  }

  public static String getDestInstancePath()
  {
    return System.getProperty("ua.destInstance");
  }
}
