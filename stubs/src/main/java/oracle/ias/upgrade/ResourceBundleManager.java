/*
 * Stand-in for the Upgrade Assistant: the plug-ins' messages, read from
 * the resource bundle oracle.ias.upgrade.PluginsBundle.
 */
package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceBundleManager
{
  private static final String S_BUNDLE = "oracle.ias.upgrade.PluginsBundle";

  public static String getPluginsString(String key)
  {
    return getPluginsString(key, null);
  }

  public static String getPluginsString(String key, Object[] args)
  {
    return MessageFormat.format(ResourceBundle.getBundle(S_BUNDLE).getString(key), args);
  }
}
