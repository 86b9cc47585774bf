package oracle.ias.upgrade.config.forms;

/**
 * A class representing an entry in forms configuration file
 * 
 */
class FormsCfgEntry
{

  /**
   * Constructs a new <code>FormsCfgEntry</code> instance.
   */
  public FormsCfgEntry(String name, String value)
  {
    mName = name;
    mValue = value;
  }

  /**
   * Get the name of the entry.
   * 
   */
  public String getConfigName()
  {
    return mName;
  }

  /**
   * Get the value for the entry.
   * 
   * 
   */
  public String getConfigValue()
  {
    return mValue;
  }

  /**
   * Both fields are set only by the constructor and have no setters, so an entry is fixed once
   * built.
   */
  private String mName = null;
  private String mValue = null;
}
