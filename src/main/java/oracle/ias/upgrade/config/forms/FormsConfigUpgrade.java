package oracle.ias.upgrade.config.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

public class FormsConfigUpgrade extends oracle.ias.upgrade.config.ConfigUpgrade
{
  /**
   * This is static and reassigned by every new instance. getLoggerInstance returns null until one
   * has been constructed.
   */
  private static Logger sLogger;
  private FormsUtils mFrmUtil;
  
  public static Logger getLoggerInstance()
  {
    return sLogger;
  }
  public FormsConfigUpgrade(String pluginName,
                            String displayName) throws UpgradeException
  {
    super(pluginName, displayName);

    m_upgradeItems = new ArrayList<ConfigUpgradeItem>();
    sLogger = super.getLogger();
    mFrmUtil = new FormsUtils(this);
  }

  public String[] getPostUpgradeText() throws UpgradeException
  {
    return null;
  }

  /**
   * The configured-state check throws before any item is added. Listed files that do not exist are
   * skipped. The add order sets the processing order, except that files included by forms.conf are
   * added ahead of forms.conf itself.
   */
  public void createUpgradeItems() throws UpgradeException
  {
    /* Forms configuration should be in configured state under source home */
    _formsConfigStatusinSrcHome();

    /* add default files that need to be considered for upgrade */
    _addDefaultUpgradeItem("forms.conf");
    _addDefaultUpgradeItem("web.xml");
    _addDefaultUpgradeItem("formsweb.cfg");
    _addDefaultUpgradeItem("default.env");
    _addDefaultUpgradeItem("Registry.dat");
    _addDefaultUpgradeItem("ftrace.cfg");
    _addDefaultUpgradeItem("converter.properties");
    _addDefaultUpgradeItem("search_replace.properties");
    _addDefaultUpgradeItem("jvmcontrollers.cfg");
 
  }  

  /**
   * Adds the default forms configuration items to the list of items to
   * be updated at final upgrade time.
   */
  private void _addDefaultUpgradeItem(String itemname) throws UpgradeException
  {
    _addUpgradeItem(itemname, mFrmUtil.getFilePathInSrcHome(itemname));
  }

  /**
   * Adds the specified item to the list of items to be upgraded. If the
   * corresponding configuration file is not found, then this is not added.
   * If it is already in the list, then it is not added again.
   */
  private void _addUpgradeItem(String itemname, String itempath) throws UpgradeException
  {
    FormsUpgradeItem item = null;
    // The path is concatenated directly, so itempath must end with a separator.
    String itemspec = itempath + itemname;
    // Duplicates are detected by name and spec, both compared ignoring case.
    if (FormsUtils.doesFileExist(itemspec) && !_isItemMarkedForUpgrade(itemname, itemspec))
    {
      /* The item needs to be upgraded */
      
      this.getLogger().log(ODLLevel.TRACE, "Adding to Upgrade list " + itemname);
      /* add the item to the upgrade list */
      switch (FormsUtils.itemLookup(itemspec))
      { 
      case FormsUtils.FORMS_APACHE_CONF:
                              /* Item is apache */
        item = new FormsApacheUpgradeItem(itemname, itemspec, this);
        break;
        
      case FormsUtils.WEB_XML:
        /* Item is xml */
        item = new FormsXMLUpgradeItem(itemname, itemspec, this);
        break;
      // FORMSWEB_CFG falls through, so it shares FormsWebUpgradeItem with the two cases below.
      case FormsUtils.FORMSWEB_CFG:
        
      case FormsUtils.JVMCONTROLLER_CFG:
      case FormsUtils.USER_CFG:
        
        item = new FormsWebUpgradeItem(itemname, itemspec, this);
        break;
        
      default:
        item = new FormsUpgradeItem(itemname, itemspec, this);
        break;
      }
      
      // The item is added only after its constructor succeeds. A constructor exception leaves the
      // list unchanged.
      this.m_upgradeItems.add(item);
    }
    else
    {
      /* don't add to the upgrade list */
      
      this.getLogger().log(ODLLevel.TRACE, "Just don't add to the list " + itemname);
    }
  }
  
  /**
   * The configured state is checked again at upgrade time. An exception from merge stops the loop
   * before that item's progress count is incremented.
   */
  public void doUpgrade(UpgradeProgress progress) throws UpgradeException
  {
    /* Forms configuration should be in configured state under source home */
    _formsConfigStatusinSrcHome();

    for (ConfigUpgradeItem eachItem : this.m_upgradeItems)
    {
      FormsUpgradeItem currentItem = (FormsUpgradeItem) eachItem;
      progress.processingConfigDoc(currentItem.getName());
      this.getLogger().log(ODLLevel.NOTIFICATION,
                           "Processing " + currentItem.getName());
      logStartUpgradeItem(currentItem.getName());
      if (currentItem.isMergeNeeded())
      {
        currentItem.merge();
      }

      progress.incCurrentCount();
      logFinishUpgradeItem(currentItem.getName());
    }  
  }

  /**
   * Adds a user configuration file to the upgrade list. Returns
   * <code>false</code> if the file cannot be found.
   */
  public boolean storeUserConfigItem(String fileName) throws UpgradeException
  {
    // An existing file is taken as given, resolved against the working directory if relative.
    // Otherwise the name is looked up under the source home's forms/server directory. The method
    // returns true whenever the file is found, even if it was already listed.
    File cfgFile = new File(fileName);
    String filePath = "";

    if (cfgFile.isFile())
    {
      // The split below uses "/" as the separator. For example, "/u01/cfg/my.conf" gives fileName
      // "my.conf" and filePath "/u01/cfg/".
      filePath = FormsUtils.getUnixPath(cfgFile.getAbsolutePath());
      String[] buff = filePath.split("/");
      StringBuffer fpBuff = new StringBuffer();

      if (buff.length > 0)
      {
        fileName = buff[buff.length - 1];
      }

      for (int i = 0; i < buff.length - 1; i++)
      {
        fpBuff.append(buff[i] + "/");
      }

      filePath = fpBuff.toString();

    }
    else
    {

      cfgFile = new File(FormsUtils.sSrcHome + "/forms/server/" +
                                              fileName);

      if (!cfgFile.isFile())
      {
        return false;
      }

      filePath = FormsUtils.sSrcHome + "/forms/server/" ;
    }

    String msg = "Adding user config item : " + filePath + fileName + " to the upgrade list";
    this.getLogger().log(ODLLevel.TRACE, msg);
 
    _addUpgradeItem(fileName, filePath);
    return true;
  }

  /**
   * Returns a <code>boolean</code> value indicating whether the item with
   * the specified name (itemName) and path (itemSpec) is already marked for
   * upgrade.
   */
  private boolean _isItemMarkedForUpgrade(String itemName, String itemSpec)
  {
    for (ConfigUpgradeItem eachItem : m_upgradeItems)
    {
      if (eachItem.getName().equalsIgnoreCase(itemName) &&
          eachItem.getSpec().equalsIgnoreCase(itemSpec))
      { 
        return true;
      }
    }
    return false;
  }

  /**
   * Passes only when Forms.LaunchSuccess equals "true", ignoring case and surrounding spaces. An
   * unreadable or missing ias.properties is logged and then treated as not configured, which
   * throws.
   */
  private void _formsConfigStatusinSrcHome() throws UpgradeException
  {
    boolean configuredStatus = false;
    Properties iasProp = new Properties();
    String propFile =
      FormsUtils.sSrcHome + File.separator + "config" + File.separator +
      "ias.properties";

    try (FileInputStream fin = new FileInputStream(propFile))
    {
      iasProp.load(fin);

      String configFlag =
        iasProp.getProperty("Forms.LaunchSuccess");
      configuredStatus = configFlag != null && configFlag.trim().equalsIgnoreCase("true");
    }
    catch (IOException io)
    {
      Object[] msgArgs = new Object[] { propFile };
      String msg =
        ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_READ_ERROR",
                                                     msgArgs);
      this.getLogger().log(ODLLevel.ERROR, msg, io);
    }

    if (!configuredStatus)
    {
      Object[] srcHome = new Object[] { FormsUtils.sSrcHome};

      String errorMsg =
        ResourceBundleManager.getPluginsString("FORMS_NOT_CONF_SRC_HOME",
                                                     srcHome);

      throw new UpgradeException(errorMsg);
    }
  }
  public FormsUtils getFrmUtil()
  {
    return mFrmUtil;
  }
}
