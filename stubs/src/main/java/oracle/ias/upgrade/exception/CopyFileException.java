/*
 * Stand-in for the Upgrade Assistant: a file copy that failed.
 */
package oracle.ias.upgrade.exception;

public class CopyFileException extends UpgradeException
{
  public CopyFileException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
