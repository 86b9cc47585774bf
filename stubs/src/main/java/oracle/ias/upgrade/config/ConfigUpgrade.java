/*
 * Stand-in for the Upgrade Assistant: the base of a configuration upgrade
 * plug-in, with what the Forms plug-in calls.
 */
package oracle.ias.upgrade.config;

import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class ConfigUpgrade
{
  protected List<ConfigUpgradeItem> m_upgradeItems;
  private final String mPluginName;
  private final String mDisplayName;

  public ConfigUpgrade(String pluginName, String displayName)
  {
    mPluginName = pluginName;
    mDisplayName = displayName;
  }

  public Logger getLogger()
  {
    return Logger.getLogger("oracle.ias.upgrade.config." + mPluginName);
  }

  public void logStartUpgradeItem(String name)
  {
    getLogger().log(ODLLevel.TRACE, mDisplayName + ": start upgrading " + name);
  }

  public void logFinishUpgradeItem(String name)
  {
    getLogger().log(ODLLevel.TRACE, mDisplayName + ": finished upgrading " + name);
  }

  /**
   * The configuration directory of the deployed application app on its
   * managed server in the destination domain.
   */
  public String getComponentDestApplDir(String app)
  {
    Environment.WlsDomainRuntime domain = Environment.getEnvironment().getWlsDomainRuntime();
    String server = domain.getWLSManagedServer(domain.getAppTarget(app)).getServerName();
    return domain.getDomainRootDir() + "/config/fmwconfig/servers/" + server +
      "/applications/" + domain.getAppDeploymentName(app).replace('#', '_');
  }

  public abstract void createUpgradeItems() throws UpgradeException;

  public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

  public abstract String[] getPostUpgradeText() throws UpgradeException;
}
