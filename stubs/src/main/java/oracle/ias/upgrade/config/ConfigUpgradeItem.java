/*
 * Stand-in for the Upgrade Assistant: one configuration file that a
 * plug-in upgrades, by name and path.
 */
package oracle.ias.upgrade.config;

public class ConfigUpgradeItem
{
  private final String mName;
  private final String mSpec;

  public ConfigUpgradeItem(String name, String spec)
  {
    mName = name;
    mSpec = spec;
  }

  public String getName()
  {
    return mName;
  }

  public String getSpec()
  {
    return mSpec;
  }
}
