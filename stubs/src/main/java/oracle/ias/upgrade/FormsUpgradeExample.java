/*
 * Stand-in for the Upgrade Assistant's part in starting the Forms plug-in:
 * FormsUpgradeExample upgrade.properties [user config file...]
 * The properties file holds the user's choices (the ua.* properties).
 */
package oracle.ias.upgrade;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.ias.upgrade.config.forms.FormsConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

public class FormsUpgradeExample
{
  public static void main(String[] args) throws IOException
  {
    try (InputStream in = new FileInputStream(args[0]))
    {
      System.getProperties().load(in);
    }
    try
    {
      FormsConfigUpgrade upgrade = new FormsConfigUpgrade("Forms", "Oracle Forms");
      upgrade.createUpgradeItems();
      for (int i = 1; i < args.length; i++)
        upgrade.storeUserConfigItem(args[i]);
      upgrade.doUpgrade(new UpgradeProgress());
      String[] text = upgrade.getPostUpgradeText();
      if (text != null)
      {
        for (String line : text)
          System.out.println(line);
      }
    }
    catch (UpgradeException e)
    {
      System.out.println(e.getMessage());
      System.exit(1);
    }
  }
}
