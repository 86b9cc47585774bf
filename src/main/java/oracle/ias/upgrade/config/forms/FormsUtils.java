package oracle.ias.upgrade.config.forms;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.util.CopyFile;

/**
 * The type codes are returned by itemLookup and used as case labels, so each value must stay
 * distinct.
 */
public class FormsUtils implements Serializable {

  public static final int FORMS_APACHE_CONF       = 1;
  public static final int WEB_XML                 = 2;
  public static final int FORMSWEB_CFG            = 3;
  public static final int DEFAULT_ENV             = 4;
  public static final int REGISTRY_DAT            = 5;
  public static final int FTRACE_CFG              = 6;
  public static final int CONVERTER_PROP          = 7;
  public static final int SEARCH_REPL_PROP        = 8;
  public static final int JVMCONTROLLER_CFG       = 9;
  public static final int USER_CFG                = 10;
  public static final int USER_ENV                = 11;
  public static final int USER_HTM                = 12;

  public static final String  CONVERTER_PROP_FILE = "converter.properties";
  public static final String  FORMS_APACHE_CONF_FILE = "forms.conf";
  public static final String  WEB_XML_FILE           = "web.xml";
  public static final String  FORMSWEB_CFG_FILE      = "formsweb.cfg";
  public static final String  DEFAULT_ENV_FILE       = "default.env";
  public static final String  REGISTRY_DAT_FILE      = "Registry.dat";
  public static final String  FTRACE_CFG_FILE        = "ftrace.cfg";
  public static final String  JVMCONTROLLER_CFG_FILE = "jvmcontrollers.cfg";
  public static final String  SEARCH_REPL_PROP_FILE  = "search_replace.properties";
  
  // Name of the deployed Forms application
  public static final String  FRM_APP_NAME           = "formsapp";
  // Version of the deployed Forms application
  public static final String  FRM_APP_VERSION        = "11.1.1";
  public static final String  FRM_APP_TARGET_CLUSTER = "cluster_forms";
  // Template HTML file whose destination directory receives the HTML files
  public static final String  TEMPL_HTM_FILES        = "basejpi.htm";
  // Constants for folder path //  
  public final static String  P_FORMS                = "/forms/";
  public final static String  P_SERVER               = "/forms/server/";
  public final static String  P_JVM_CTRLER           = "/tools/jvm/";
  public final static String  P_REGISTRY             = "/forms/java/oracle/forms/registry/";
  public final static String  P_WEB_XML              = "/j2ee/OC4J_BI_Forms/applications/formsapp/formsweb/WEB-INF/";

  /**
   * Declared before the path fields below because their initializers call getUnixPath, which reads
   * this flag; static fields initialize in textual order.
   */
  private static boolean sIsWindows                   = 
                                  System.getProperty("os.name").startsWith("Win");

  // Paths and versions from the home manager
  public static final String sDestInstance             = 
                                getUnixPath(HomeManager.getDestInstancePath());  
    
  public static final String sSrcHome                  = 
                                getUnixPath(HomeManager.getSourceHomePath());
    
  public static final String sDestHome                  = 
                                getUnixPath(HomeManager.getDestHomePath());

  public static final String sSrcVer                   = HomeManager.getSourceVersion();
  
  public static final String sSrcPatVer                 = HomeManager.getSourcePatchVersion();
 
  public static final String sDestVer                  = HomeManager.getDestVersion();
  
  // Destination WebLogic domain information
  public static final String sDestDomainHome        = Environment.getEnvironment().getWlsDomainRuntime().getDomainRootDir();
  private static String sManagedServerName          = null;
  private static String sFrmAppExplDir              = null;
  
  /**
   * Runs after sDestDomainHome is set, because it comes later in the text. For a cluster target
   * the server name is the cluster's managed server; otherwise the target itself is used.
   */
  static 
  {
    String frmAppTarget = 
      Environment.getEnvironment().getWlsDomainRuntime().getAppTarget(FormsUtils.FRM_APP_NAME);
    if(frmAppTarget.equalsIgnoreCase(FormsUtils.FRM_APP_TARGET_CLUSTER))
      sManagedServerName =
        Environment.getEnvironment().getWlsDomainRuntime().getWLSManagedServer(frmAppTarget).getServerName();
    else    
      sManagedServerName = frmAppTarget;
    // If either part is null, sFrmAppExplDir stays null.
    if(sDestDomainHome != null && sManagedServerName != null)
      sFrmAppExplDir = sDestDomainHome + "/servers/" + sManagedServerName + "/tmp/_WL_user/" +
                       FormsUtils.FRM_APP_NAME + "_" + FormsUtils.FRM_APP_VERSION;
  }
  
  /**
   * Used by getNewValue to cut the source home off a path entry.
   */
  public static final int sSrcHomePathLen              = sSrcHome.length(); 
  public static final int sDestHomePathLen             = sDestHome.length();
  
  private Hashtable<String, String> mSrcHomePathTable = new Hashtable(); 
  
  private Hashtable<String, String> mDestInstPathTable = new Hashtable(); 
  
  /**
   * Both tables hold directories ending in "/", keyed by file name; callers append the file name
   * to the result.
   */
  public FormsUtils(FormsConfigUpgrade frmUpg) 
  {
    mSrcHomePathTable.put(FORMS_APACHE_CONF_FILE, 
                          sSrcHome + FormsUtils.P_SERVER);
    mSrcHomePathTable.put(WEB_XML_FILE, 
                          sSrcHome + FormsUtils.P_WEB_XML);
    mSrcHomePathTable.put(FORMSWEB_CFG_FILE, 
                          sSrcHome + FormsUtils.P_SERVER);
    mSrcHomePathTable.put(DEFAULT_ENV_FILE, 
                          sSrcHome + FormsUtils.P_SERVER);
    mSrcHomePathTable.put(REGISTRY_DAT_FILE, 
                          sSrcHome + FormsUtils.P_REGISTRY);
    mSrcHomePathTable.put(FTRACE_CFG_FILE, 
                          sSrcHome + FormsUtils.P_SERVER);
    mSrcHomePathTable.put(JVMCONTROLLER_CFG_FILE, 
                          sSrcHome + FormsUtils.P_JVM_CTRLER);
    mSrcHomePathTable.put(CONVERTER_PROP_FILE, 
                          sSrcHome + FormsUtils.P_FORMS);
    mSrcHomePathTable.put(SEARCH_REPL_PROP_FILE, 
                          sSrcHome + FormsUtils.P_FORMS);
    
    /* 
     * Fill the destination path of the each configuration files 
     * into a hashtable for quick access based on the source artifact name
     */ 
    mDestInstPathTable.put(FORMS_APACHE_CONF_FILE, sDestInstance + 
                "/config/OHS/ohs1/moduleconf/");                 
    
    mDestInstPathTable.put(FORMSWEB_CFG_FILE, 
                           frmUpg.getComponentDestApplDir(FormsUtils.FRM_APP_NAME) + 
                           "/config/"); 
    mDestInstPathTable.put(DEFAULT_ENV_FILE, 
                           frmUpg.getComponentDestApplDir(FormsUtils.FRM_APP_NAME) + 
                           "/config/"); 
    
    mDestInstPathTable.put(REGISTRY_DAT_FILE, sDestDomainHome + 
                         "/config/fmwconfig/servers/WLS_FORMS/applications/" + 
                         FRM_APP_NAME+"_"+FRM_APP_VERSION +"/config/forms/registry/oracle/forms/registry/");                  
    
    mDestInstPathTable.put(FTRACE_CFG_FILE, sDestInstance + 
                    "/config/FormsComponent/forms/server/");
    mDestInstPathTable.put(JVMCONTROLLER_CFG_FILE, sDestInstance + 
                    "/config/FRComponent/frcommon/tools/jvm/");
    mDestInstPathTable.put(CONVERTER_PROP_FILE, sDestInstance + 
                    "/config/FormsComponent/forms/");
    mDestInstPathTable.put(SEARCH_REPL_PROP_FILE, sDestInstance + 
                    "/config/FormsComponent/forms/");
    mDestInstPathTable.put(TEMPL_HTM_FILES, 
                           sDestInstance + "/config/FormsComponent/forms/server/");
    // we won't find a web.xml in destination artifacts, unless we construct
    // it from deployed wls configuration.
    File destWebXML = 
      getFirstInstanceofFile(new File(sFrmAppExplDir), FormsUtils.WEB_XML_FILE);
    if(destWebXML != null)
      mDestInstPathTable.put(WEB_XML_FILE, destWebXML.getParent()+"/");
  }
  
  /** 
   * This method decides the source configuration artifact 
   * type based on the file name or file extension. Based
   * on the returned type we decide which method specific
   * to that type to invoke. Files not known by name are
   * handled by extension lookup. 
   * @return the configuration type, 0 if unknown
   */   
  public static int itemLookup(String fileSpec) 
  {
    // Order matters. Exact names are tested before the generic ".cfg", ".env" and "htm" suffixes,
    // so "/x/forms/server/default.env" is DEFAULT_ENV while "/y/default.env" is USER_ENV. Matching
    // is case-sensitive, and "x.html" gives 0.
    int type = 0;
    // Please group the names appropriately to the 
    // type, ends with based lookup 
    if ( fileSpec.endsWith(FormsUtils.FORMS_APACHE_CONF_FILE)) {
      type = FormsUtils.FORMS_APACHE_CONF;
    }
    else if ( fileSpec.endsWith(FormsUtils.P_WEB_XML + 
                                FormsUtils.WEB_XML_FILE)) {
      type = FormsUtils.WEB_XML;
    }
    else if ( fileSpec.endsWith(FormsUtils.P_SERVER + 
                                FormsUtils.FORMSWEB_CFG_FILE)) {
      type = FormsUtils.FORMSWEB_CFG; 
    } 
    else if ( fileSpec.endsWith(FormsUtils.P_SERVER + 
                                FormsUtils.DEFAULT_ENV_FILE)) {
      type = FormsUtils.DEFAULT_ENV;
    }
    else if ( fileSpec.endsWith(FormsUtils.REGISTRY_DAT_FILE)){
      type = FormsUtils.REGISTRY_DAT;
    }
    else if ( fileSpec.endsWith(FormsUtils.FTRACE_CFG_FILE)) {
      type = FormsUtils.FTRACE_CFG;
    }
    else if ( fileSpec.endsWith(FormsUtils.CONVERTER_PROP_FILE)) {
      type = FormsUtils.CONVERTER_PROP;
    }
    else if ( fileSpec.endsWith(FormsUtils.SEARCH_REPL_PROP_FILE)) {
      type = FormsUtils.SEARCH_REPL_PROP;
    }
    else if ( fileSpec.endsWith(FormsUtils.JVMCONTROLLER_CFG_FILE )) {
      type = FormsUtils.JVMCONTROLLER_CFG;
    }
    else if ( fileSpec.endsWith(".cfg")) {
      type = FormsUtils.USER_CFG;
    }
    else if ( fileSpec.endsWith(".env")) {
      type = FormsUtils.USER_ENV;
    }
    else if ( fileSpec.endsWith("htm")) {
      type = FormsUtils.USER_HTM;
    }
    return type;
  }
    
  public static int getPatchNum(String ohomeVer) {
    int patchNum = 0;
    // Takes the fourth dot-separated field of versions longer than 8 characters: "10.1.2.3.0"
    // gives 3 and "10.1.2" gives 0. A non-numeric fourth field throws NumberFormatException.
    if (ohomeVer.length() > 8) {
      patchNum = Integer.parseInt(ohomeVer.split("\\.")[3]);
    }
    return patchNum;
  }
  
  // On Windows, converts the path to use forward slashes and
  // collapses doubled separators.
  public static String getUnixPath(String path) {
    // On other platforms the path is returned unchanged.
    if(sIsWindows) {
      path = path.replace('\\','/');
      if(path.indexOf("//") != -1) {
        // This is a single left-to-right pass, so a run of three slashes leaves two.
        path = path.replaceAll("//", "/");
      }
    }
    return path;
  }
  
  /** 
   * Sometimes we may need a list of variables composed in form
   * of string array. Just want to maintain a common method to
   * handle.
   * @return boolean true if exists, otherwise false
   */   
  public static boolean doesListContain(String[] list, String varname) {
    for(int i=0;i<list.length;i++) {
      // Matching is case-insensitive, and list entries must not be null.
      if(list[i].equalsIgnoreCase(varname))
        return true;
    }
    return false;
  }
  
  
  /** 
   * Checks whether the variable is in the given list of immutable variables.
   * @return boolean true if exists, otherwise false
   */ 
  public static boolean isValueImmutable(String[] immut, String varname) {
    return doesListContain(immut, varname);
  }
  
  
  public static void backupCopy(String srcfilename, String destfilename) throws 
                                CopyFileException {
    // The existing destination is copied to ".preUpgrade" each time, so a later call replaces the
    // earlier backup.
    String backupFileName = destfilename + ".preUpgrade";
    File destFile = new File(destfilename);
    CopyFile fileOp = new CopyFile();
    if(destFile.exists()) {
      fileOp.copyFile(destfilename, backupFileName, null, true);
    }
    fileOp.copyFile(srcfilename,destfilename, null, true);
    // if copy went on temporal file, we need to 
    // make sure that we are deleting after copy
    if(srcfilename.endsWith(".tmp")) {
      File tmpFile = new File(srcfilename);
      // The outcome of delete() is not checked.
      tmpFile.delete();
    }
  }
/** 
   * Returns the directory of the given configuration file in the
   * source home, or null if the file is not known.
   * @return java.lang.String
   */ 
  public String getFilePathInSrcHome(String filename) {
    return mSrcHomePathTable.get(filename);
  }
  
  
  /** 
   * Returns the directory of the given configuration file in the
   * destination instance, or null if the file is not known.
   */ 
  public String getFilePathInDestInstance(String filename) {
    return mDestInstPathTable.get(filename);
  }
  
  // Remove all the double quotes from the string
  public static String trimQuotes(String path) {

    if(isStringEmpty(path))
      return path;
    
    // Every double quote is removed, not only those at the ends: "\"a b\"" gives "a b".
    if(path.indexOf("\"") != -1)
      path = path.replaceAll("\"", "");
      
    return path;
  }
  
  public static boolean isStringEmpty(String value) {
    if(value == null || value.length() == 0)
      return true;
    else 
      return false;
  }
  
  public static boolean isEnvWindows() {
    return sIsWindows;
  }
  
  /** 
   * @return boolean true if exists, false otherwise
   */ 
  public static boolean doesFileExist(String filePath) {
    
    if(filePath != null && filePath.length() > 0) {
      File f = new File(filePath);
      if(f.exists())
        return true;
    }  
    
    return false;
  }
  
  /** 
   * Case insensitive on Windows.
   * @return boolean true if match found, false otherwise
   */ 
  public static boolean doesStringContain(String srcStr, String subStr) {
    
    boolean retValue = false;
    if(isEnvWindows()) {
      srcStr = FormsUtils.getUnixPath(srcStr.toUpperCase());
      subStr = FormsUtils.getUnixPath(subStr.toUpperCase());
    }
    // This is a plain substring match anywhere in srcStr. On Windows both sides are first
    // upper-cased and given forward slashes.
    if(srcStr.indexOf(subStr) !=-1)
      retValue = true;
    
    return retValue;
    
  }
  
  /** 
   * This method determines if subStr is one of the entries
   * of the path list srcStr. Return false otherwise.
   * @return boolean true if match found, false otherwise
   */ 
  public static boolean doesPathContain(String srcStr, String subStr) {
    
    boolean retValue = false;
    String delimiter = ":";
    if(isEnvWindows()) {
      srcStr = FormsUtils.getUnixPath(srcStr.toUpperCase());
      subStr = FormsUtils.getUnixPath(subStr.toUpperCase());
      delimiter = ";";
    }
    
    Vector<String> pathBuffer = new Vector<String>();
    StringTokenizer tokenizer = new StringTokenizer(srcStr, delimiter);
    while(tokenizer.hasMoreTokens()) {
      pathBuffer.add(tokenizer.nextToken());
    }
    // Only whole entries match: "/a/b:/c" contains "/a/b" but not "/a".
    if(pathBuffer.contains(subStr))
      retValue = true;
    
    return retValue;
  }
  
  /**
   * Depth-first search in listFiles order, which is unspecified. The path is lower-cased before
   * endsWith, so fileName must be lower case to match, and any path ending in it counts. Returns
   * null when nothing matches or the directory is missing.
   */
  public static File getFirstInstanceofFile(File directory, String fileName) {
    
    File file = null;
    
    if(directory == null || !directory.exists() || 
       !directory.isDirectory()) {
      return file;
    }
    
    File[] subList =directory.listFiles();
    for(File eachItem : subList) {
      if(eachItem.isFile()) { 
        if(eachItem.getAbsolutePath().toLowerCase().endsWith(fileName)) {
          file = eachItem;
          break;
        }  
        else 
          continue;
      }
      else if(eachItem.isDirectory()) {
        file = getFirstInstanceofFile(eachItem, fileName);
        if(file != null && file.getAbsolutePath().toLowerCase().endsWith(fileName))
          break; 
        else 
          continue;
      }
      else 
          continue;
    }
    
    return file;
  }
   
}
