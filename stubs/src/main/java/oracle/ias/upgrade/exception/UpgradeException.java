/*
 * Stand-in for the Upgrade Assistant: the error a plug-in reports.
 */
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception
{
  public UpgradeException(String message)
  {
    super(message);
  }

  public UpgradeException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
