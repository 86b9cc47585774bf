/*
 * Stand-in for the Upgrade Assistant's file copy utility.
 */
package oracle.ias.upgrade.util;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import oracle.ias.upgrade.exception.CopyFileException;

public class CopyFile
{
  /**
   * Copies the file src to dest, replacing dest when overwrite is set.
   * The third argument is not used.
   */
  public void copyFile(String src, String dest, Object unused, boolean overwrite)
    throws CopyFileException
  {
    CopyOption[] options = overwrite ?
      new CopyOption[] { StandardCopyOption.REPLACE_EXISTING } : new CopyOption[0];
    try
    {
      Files.copy(Paths.get(src), Paths.get(dest), options);
    }
    catch (IOException | RuntimeException e)
    {
      throw new CopyFileException("Cannot copy " + src + " to " + dest, e);
    }
  }
}
