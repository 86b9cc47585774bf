package oracle.ias.upgrade.config.forms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * This class represents an individual source configuration artifact of
 * the Forms upgrade. Configuration artifacts which do not require special
 * care are handled here as generic configuration files. This class helps to
 * individually maintain the configuration information and handle each of
 * them in the appropriate way.
 */
public class FormsUpgradeItem extends ConfigUpgradeItem{
	
	/* Document Comment put whenever upgrade entries made to Destination's
	 * EntryPoint files
	 */                           
	public static final String  S_UPGRADE_COMMENT    =    
  	"# " + "\n"  			                    +
  	"# Entries from " + FormsUtils.sSrcVer 
                    + "(" + FormsUtils.sSrcPatVer + ")"
                    + " oracle home "     + "\n" + 
	"# put by the Forms Upgrade Assistant Plugin "   +    "\n" +
	"# ";
	
  // Source variables which are not carried over to the destination.
  private static final String[] sDefEnvImmuts = { "ORACLE_HOME",
                                                  "FORMS",
                                                  "REPORTS_CLASSPATH",
                                                  "WEBUTIL_CONFIG", 
                                                  "GRAPHICS60_PATH",
                                                  "ORACLE_GRAPHICS6I_HOME" };
  
  // Variables which expect boolean values on Source
  private static final String[] sBooleanValueVariables = {
    "FORMS_RESTRICT_ENTER_QUERY" };

  /**
   * Configuration type from FormsUtils.itemLookup; merge() and isMergeNeeded() branch on it.
   */
  protected int                             mID;
  protected FormsConfigUpgrade              mFrmCfg;
  /**
   * Source name=value entries collected by _parseGenricConfigFile(); only filled here for
   * default.env and user .env files.
   */
  protected Hashtable                       mCfgLookUp;
  /**
   * Full destination file path. It stays null when the destination directory of this name is not
   * known at construction time.
   */
  protected String                          mDestItem;

  public FormsUpgradeItem(String name, String    fileSpec,
                          FormsConfigUpgrade     frmCfg) 
    throws UpgradeException 
  {
    super(name, fileSpec);
    mFrmCfg = frmCfg;
    mCfgLookUp = new Hashtable();
    // Must run before the env check below, which decides from mID whether the source file is
    // parsed now.
    mID = FormsUtils.itemLookup(fileSpec);
    // Destination file's location is resolved at run-time. 
    String destPath = 
      mFrmCfg.getFrmUtil().getFilePathInDestInstance(name);
    // A known directory already ends with "/", so the file name is appended directly.
    if(destPath != null)
      mDestItem = destPath + name;
    
    if (mID == FormsUtils.DEFAULT_ENV ||
        mID == FormsUtils.USER_ENV) {
      _parseGenricConfigFile();
    }
  }
  /** 
   * Reads the name=value pairs of the source environment file into the
   * lookup table, skipping blank lines, comments and immutable variables.
   * Source home paths in the values are mapped to the destination home.
   */ 
  private void _parseGenricConfigFile() throws UpgradeException 
  {
    String inline;
    String name;
    String value;
    try (BufferedReader in = new BufferedReader(new FileReader(getSpec()))) 
    {
      while ((inline = in.readLine()) != null) 
      {
        inline = inline.trim();
        // The length test comes first so that charAt(0) is never reached on an empty line.
        if ((inline.length() == 0) || (inline.charAt(0) == '#') || (inline.charAt(0) == ';')) {
          continue;
        }
        // We are expecting only = seperator in the name and value pair.
        int endPos = inline.indexOf('=');
        // Lines without "=" are ignored rather than treated as a name with no value.
        if(endPos == -1)
          continue;
        // The split is at the first "=", so the value may itself contain "=": "A=b=c" gives name
        // "A" and value "b=c".
        name = inline.substring(0, endPos).trim();
        value = inline.substring(endPos+1).trim(); 
        // Immutable names are matched case-insensitively, so "oracle_home" is skipped as well.
        if(!FormsUtils.isValueImmutable(sDefEnvImmuts, name)) 
        {
          // Source home paths in the value are remapped to the destination home before the value
          // is stored.
          value = getNewValue(value);
          // If a name repeats, the later line wins.
          mCfgLookUp.put(name,value);
        }
      }
    }
    catch(Exception ex) 
    {
      // Any failure here, including a missing source file, is reported as a read failure of the
      // source file.
      Object[] msgsArgs = { getSpec() };
      String msg = ResourceBundleManager.getPluginsString(
                                          "FORMS_SOURCE_FILE_READ_FAILURE",
                                          msgsArgs);
      throw new UpgradeException(msg,ex);
    }
  }
  
  /** 
   * This method performs the merging of the configuration artifact
   * with corresponding destination file.
   * Environment files are merged entry by entry, the properties files
   * are copied next to the destination with the source version appended,
   * all other files are copied over the destination after a backup.
   * Any failure is reported as an UpgradeException.
   */   
  public void merge() throws UpgradeException 
  {
    if(mID == FormsUtils.DEFAULT_ENV ||
       mID == FormsUtils.USER_ENV)
      _mergeDefaultEnv();
    else if(mID == FormsUtils.CONVERTER_PROP ||
            mID == FormsUtils.SEARCH_REPL_PROP)  
    {
      try
      {
        // The source file is placed beside the destination with the source version as suffix, so
        // the destination file itself stays untouched.
        String destFilePath = mDestItem + "." + FormsUtils.sSrcVer;
        FormsUtils.backupCopy(getSpec(), destFilePath);
      }
      catch(CopyFileException ex)
      {
        Object[] msgsArgs = { getSpec() };
        String msg = ResourceBundleManager.getPluginsString(
                                              "FORMS_UPGRADE_FILE_FAILURE",
                                                msgsArgs);
        throw new UpgradeException(msg,ex);
      }
    }
    else 
    {
      try {
        // Only .htm/.html and .conf names get a directory resolved here; the checks are
        // case-insensitive.
        if(mDestItem == null) {
          String itemName = getName();
          if(itemName.toLowerCase().endsWith(".htm") ||
             itemName.toLowerCase().endsWith(".html"))
            mDestItem = 
               mFrmCfg.getFrmUtil().getFilePathInDestInstance(FormsUtils.TEMPL_HTM_FILES) + 
               itemName;
          else if(itemName.toLowerCase().endsWith(".conf"))
            mDestItem = 
               mFrmCfg.getFrmUtil().getFilePathInDestInstance(FormsUtils.FORMS_APACHE_CONF_FILE) + 
               itemName;
        }
        // backupCopy saves any existing destination as ".preUpgrade" before overwriting it.
        FormsUtils.backupCopy(getSpec(), mDestItem);
      }
      catch(CopyFileException ex) 
      {
        Object[] msgsArgs = { getSpec() };
        String msg = ResourceBundleManager.getPluginsString(
                                              "FORMS_UPGRADE_FILE_FAILURE",
                                                msgsArgs);
        throw new UpgradeException(msg,ex);
      }
    }
  }
  
  /** 
   * This method upgrades the default.env & user.env file with Source
   * variables which were missing in Destination also updating values.
   * A user.env without a destination counterpart is merged into a copy
   * of the destination default.env.
   */   
  private void _mergeDefaultEnv() throws UpgradeException 
  {
    // A clone is used because entries are removed as they are written, and mCfgLookUp must keep
    // its contents.
    Hashtable srcConfigTable = getConfigTable();
    String benchMarkFile = mDestItem; 
    try 
    {
      String inline ; 
      // A user .env with no destination counterpart takes the destination default.env as its
      // template. The result is written under the user file's own name in the same directory.
      if(benchMarkFile == null && mID == FormsUtils.USER_ENV) 
      {
        benchMarkFile = mFrmCfg.getFrmUtil().getFilePathInDestInstance(
                                            FormsUtils.DEFAULT_ENV_FILE) + 
                                          FormsUtils.DEFAULT_ENV_FILE;
        mDestItem = mFrmCfg.getFrmUtil().getFilePathInDestInstance(
                                            FormsUtils.DEFAULT_ENV_FILE) + 
                                          getName();
      }                                
      // The ".tmp" suffix matters: backupCopy deletes a source ending in ".tmp" after copying it.
      String bufferFile = benchMarkFile + ".tmp";
      BufferedReader in  = new BufferedReader(new FileReader(benchMarkFile));
      BufferedWriter out = new BufferedWriter(new FileWriter(bufferFile));
      while ((inline = in.readLine()) != null) 
      {
        inline = inline.trim();
        int endPos ;
        // Lines which are not name=value pairs, and comments, are kept
        // as they are in the destination.
        if (((endPos = inline.indexOf('=')) == -1) || (inline.charAt(0)=='#')) {
          out.write(inline);
          out.newLine();
          continue;
        }
        String name = inline.substring(0, endPos).trim();
        String value = inline.substring(endPos+1).trim();
        // Lookup is by exact name, so a case difference counts as a different variable.
        if(srcConfigTable.containsKey(name)) 
        {
          String srcValue = (String) srcConfigTable.get(name);
          if(srcValue != null) 
          {
            String modvalue ;
            // Boolean valued variables take the source value as is,
            // rather than being merged as path lists.
            if(FormsUtils.doesListContain(sBooleanValueVariables, name))
              modvalue = srcValue;
            else 
              modvalue = _getEnvValue(srcValue, value);
            
            out.write(name + "=" + modvalue);
            // Removed so the entry is not appended again after the last line.
            srcConfigTable.remove(name);
          }
        }
        else 
        {
          // Destination-only entries are written back unchanged, apart from trimming.
          out.write(name + "=" + value);
        }
        out.newLine();
      }
      // Reached end of file, looks like variables are remaining 
      // in user table, need to add them. User table was unable to find 
      // few variables in destination either due to new variable on source
      // or due to the fact its user defined. In either case, we put them as is. 
      printTableEntries(srcConfigTable, out, "");
      in.close();
      out.close();
      // The merged file replaces mDestItem. The previous destination is kept as ".preUpgrade", and
      // the temporary file is deleted.
      FormsUtils.backupCopy(bufferFile, mDestItem);
    }
    catch(Exception ex) {
      Object[] msgsArgs = { getSpec() };
      String msg = ResourceBundleManager.getPluginsString(
                                            "FORMS_UPGRADE_FILE_FAILURE",
                                              msgsArgs);
      throw new UpgradeException(msg,ex);
    }
  }

  /** 
   * This method returns a copy of the configuration information
   * read from source home, which is compared with the destination
   * configuration to decide which items need to be merged.
   * @return java.util.Hashtable
   */   
  protected Hashtable getConfigTable() {
    if (mCfgLookUp != null) {
      // The copy is shallow, but its String values are immutable.
      return (Hashtable) mCfgLookUp.clone();
    }
    else {
      return null;
    }
  }
  
  public int getConfigID() {
    return mID;
  }
    
  /** 
   * This utility method walks through the final merged structure
   * of configuration information and put all its entries into the
   * destination, preceded by the upgrade comment.
   */ 
  protected void printTableEntries(Hashtable table, BufferedWriter out, String prefix) 
    throws UpgradeException 
  {
    String name;                                           
    String value;                                          
    Enumeration e = table.keys(); 
    // With an empty table nothing is written, not even the upgrade comment.
    if(e.hasMoreElements()) 
    {
      try 
      {
        out.newLine();
        out.write(S_UPGRADE_COMMENT);
        out.newLine();
        // Hashtable enumeration order is unspecified, so appended entries may come out in any
        // order.
        while (e.hasMoreElements()) 
        {
          name = (String)e.nextElement();
          value = (String)table.get(name);
          // Apache configuration entries are written as "prefix name value"; all other files are
          // written as name=value.
          if(this instanceof FormsApacheUpgradeItem)
            out.write(prefix + " " + name + " " + value);
          else 
            out.write(name + "=" + value);
          out.newLine();
        }
        out.newLine();
      }
      catch(IOException ex) 
      {
        Object[] msgArgs = { mDestItem };
        String msg =  ResourceBundleManager.getPluginsString(
                                              "FORMS_MEMORY_TABLE_WRITE_ERROR",
                                              msgArgs);
        throw new UpgradeException(msg, ex);
      }
    }
  }
  
  /** 
   * Configuration files which are merged entry by entry need a merge
   * only if entries were collected from the source; all others are
   * always merged.
   */ 
  public boolean isMergeNeeded() 
  {
    boolean status = false;
    // Types merged entry by entry need a merge only when source entries were collected. Every
    // other type is always merged.
    switch (mID) {
      case FormsUtils.FORMSWEB_CFG:
      case FormsUtils.DEFAULT_ENV:
      case FormsUtils.JVMCONTROLLER_CFG:
      case FormsUtils.USER_CFG:
      case FormsUtils.USER_ENV:
        if ((mCfgLookUp.size() > 0) ) {
          status = true;
        }
      break;
      default:
        status = true;
    }
    if(!status) 
    {
      Object[] msArgs = { getSpec() };
      mFrmCfg.getLogger().log(ODLLevel.NOTIFICATION, 
                    ResourceBundleManager.getPluginsString(
                                            "FORMS_NO_UPGRADE_NEEDED",
                                                msArgs));
    }
    return status;
  }
    
  /**
   * Builds a path list from the destination entries followed by the source entries not already
   * present. With source home "/s" and destination home "/d", source "/s/x:/d/a" and destination
   * "/d/a:/d/b" give "/d/a:/d/b:/d/x".
   */
  private String _getEnvValue(String srcEnv, String destEnv) {

    String delimiter = ":";
    String newEnvVarValue = null;
    String modString = null;
    
    srcEnv = FormsUtils.getUnixPath(srcEnv);
    destEnv = FormsUtils.getUnixPath(destEnv);
    modString = srcEnv.replaceAll(FormsUtils.sSrcHome,
                                  FormsUtils.sDestHome);
    if(FormsUtils.isEnvWindows())
      delimiter = ";" ;
    // When the destination value is empty, the remapped source value is taken whole.
    if(destEnv.length() == 0)
      newEnvVarValue = modString;
    else 
    {
      StringBuffer envVarBuff = new StringBuffer(destEnv);
      StringTokenizer st =  new StringTokenizer(modString, delimiter);
      while (st.hasMoreTokens()) {
        String eachEntry = st.nextToken();
        // Matching is by whole list entry, case-insensitive on Windows, so "/d/a" does not match
        // inside "/d/ab".
        if(!FormsUtils.doesPathContain(destEnv, eachEntry)) {
          envVarBuff.append(delimiter);
          envVarBuff.append(eachEntry);
        }
      }
      newEnvVarValue = envVarBuff.toString();
    }

    // On Windows the result always uses backslashes, whatever form the inputs had.
    if(FormsUtils.isEnvWindows())
      newEnvVarValue = newEnvVarValue.replace('/','\\');
    
    return newEnvVarValue;
  }
  
  /**
   * Remaps every entry of a path list that contains the source home onto the destination home.
   * Entries that fixPath rejects are dropped. With source home "/s" (length 2),
   * "/s/forms/java/frmsrv.jar" gives "/d/forms/j2ee/frmsrv.jar".
   */
  protected static String getNewValue(String   path) {
    
    int numOfEntries      = 0;
    int eachEntryLen      = 0;
    String delimiter      = ":" ;
    StringBuffer buff     =  new StringBuffer();
    String sourceHome     = FormsUtils.sSrcHome;
    boolean isWindowsEnv  = FormsUtils.isEnvWindows();
    boolean setWinPath    = false ;
    
    // Null and empty values are returned as is.
    if(FormsUtils.isStringEmpty(path))
      return path;
    
    if(isWindowsEnv) {
      // Paths are compared using the UNIX separator, so Windows
      // paths are converted first and restored at the end.
      delimiter = ";";
      sourceHome = FormsUtils.sSrcHome.toUpperCase();
      // Backslashes are restored at the end only if the input had any, so a forward-slash Windows
      // value keeps its form.
      if(path.indexOf('\\') != -1) {
        path = FormsUtils.getUnixPath(path);
        setWinPath  = true ;
      }
    }
    // StringTokenizer skips empty tokens, so "a::b" comes back as "a:b".
    StringTokenizer st =  new StringTokenizer(path, delimiter);
    FormsConfigUpgrade.getLoggerInstance().
                       log(ODLLevel.TRACE, "getNewPath: argument :"+path);
    while (st.hasMoreTokens()) {
      String eachEntry = st.nextToken();
      String sampleEntry = eachEntry;
      // compare case-insensitively on Windows
      if(isWindowsEnv)
        sampleEntry =  sampleEntry.toUpperCase();
      
      if(FormsUtils.doesStringContain(sampleEntry, sourceHome)) {
        eachEntryLen  = eachEntry.length();
        // The remainder is everything after the first sSrcHomePathLen characters of the entry.
        String remainderPath = eachEntry.substring(FormsUtils.sSrcHomePathLen, eachEntryLen);
        remainderPath = remainderPath.trim();
        // Without a "/", lastIndexOf gives -1 and the whole remainder is taken as the file name.
        String fileName = remainderPath.substring(remainderPath.lastIndexOf("/")+
                                                  "/".length(),
                                                  remainderPath.length());
        remainderPath = fixPath(fileName, remainderPath);
        // A dropped entry is not counted, so no stray delimiter is written for it.
        if(remainderPath == null)
          continue;
        eachEntry = FormsUtils.sDestHome+remainderPath;
      }
      numOfEntries++;
      if(numOfEntries > 1)
        buff.append(delimiter);  
      buff.append(eachEntry);
    }

    path = buff.toString();
    if(isWindowsEnv && setWinPath) {
      path = path.replace('/', '\\');
    }
    FormsConfigUpgrade.getLoggerInstance().
                       log(ODLLevel.TRACE, "getNewPath Returning :"+path);
    return path;
  }
  
  /** 
   * Some paths changed in the product structure between releases.
   * This method validates the source path and replaces it with the
   * respective destination path. If it needs to be totally taken off
   * from destination, null is returned.
   * @param filename name of the java class/jar file.
   * @param path default configuration class path
   * @return Remodelled path
   */ 
  
  protected static String fixPath(String filename, String path) {
    
    String retVal = null;
    
    // Names are compared case-insensitively and only by file name. Any frmsrv.jar entry maps to
    // the same fixed path, and any repository.jar entry is removed.
    if(filename.equalsIgnoreCase("frmsrv.jar"))
       retVal = "/forms/j2ee/frmsrv.jar";
    else if(filename.equalsIgnoreCase("repository.jar"))
      retVal = null;
    else 
      retVal = path;

    return retVal;
    
  }
}
