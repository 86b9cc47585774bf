package oracle.ias.upgrade.config.forms;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * This more complicated upgrade item class derived FormsUpgradeItem 
 * to upgrade formsweb.cfg and jvm.cfg.
 * In order to support the user applications, we have this custom class.
 * This handles the [sectionName] construct of the config file and 
 * supports few default config sections and handles 
 * the user-related config sections in a better way.
 * 
 */
public class FormsWebUpgradeItem extends FormsUpgradeItem 
{
    //--------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------
	/** The immutable commandline parameters of formsweb.cfg */
	private final static String sFormsWebImmuts[] = 
	{
		"jinit_classid", "jinit_exename", "jinit_mimetype",
		"jinit_download_page", "jpi_download_page", "jpi_codebase",
		"jpi_mimetype", "jpi_classid", "oracle_home", "formsid_group_dn",
		"oid_formsid", "ienative", "IE", "archive_ie", "pageTitle", 
		"baseHTMLie", "baseHTMLjinitiator", "basejini", "archive_jini", 
		"em_mode", "query_only", "quiet", "debug_messages", "buffer", 
		"render", "array"
	};
	
	/** The mutable [sectionName] of formsweb.cfg */
	private final static String sFrmWebImmutsSectn[] = 
	{
		"jpi", "ienative" // To start with, jpi and ienative sections
	};
	
	/** The absolute file paths to be upgraded in formsweb.cfg file */
	private final static String sFrmWebAbsPathParams[] = 
	{
		"form", "log", "recordFileName", "workingDirectory"
	};
	
	/** The parameter identifier related to classpath and in jvm.cfg */
	private final static String sJvmWebAbsPathParams[] = 
	{
		"classpath", "logdir"
	};
	
	/** The parameters that cotain a template configuration file */
	private final static String sFrmWebTemplCfgParams[] = 
	{
		"envFile", "baseHTML", "baseHTMLjpi"
	};
	
	/** The known file names from parameters of sFrmWebTemplCfgParams*/
	private final static String sFrmWebTemplCfgFiles[] = 
	{
		"base.htm", "basejpi.htm", "default.env", "webutiljpi.htm"
	};
	 
	/** The default formsweb.cfg file path */
	public final static String S_DEFAULT_FILE =  FormsUtils.sSrcHome +
	"/forms/server/" + "formsweb.cfg";
	
	/**
     * Constructor
     *
     * @param name the name of the given item
     * @param fileSpec the file path of the given item
     * @param frmCfg the owning forms configuration upgrade
     */
    public FormsWebUpgradeItem(String name, String fileSpec, FormsConfigUpgrade frmCfg) 
		throws UpgradeException 
	{
		super(name, fileSpec, frmCfg);
		
		// mID is read only after super() has run, so it selects the parser; jvm.cfg is parsed
		// without the immutable and template handling of formsweb.cfg.
		if (mID == FormsUtils.JVMCONTROLLER_CFG)
			_parseJVMConfig(fileSpec);
		else
			_parseWebConfig(fileSpec);
    }
	 
	//--------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------
	/**
	 * Parses jvm.cfg file and keeps the configuration items 
	 * in a table for future references. In addition, it converts 
	 * the source filepath references to the destination equivalent filepaths.
	 * 
	 * @param fileName jvm.cfg
	 */
	private void _parseJVMConfig(String fileName) throws UpgradeException
	{
		
		int lineno = 0;
		// Entries before the first header are kept under "default", the same name merge starts
		// with.
		String currSection = "default";
		Hashtable nameValuePair = new Hashtable();
		
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String inline;
			
			//Read the file line by line and
			while ((inline = in.readLine()) != null)
			{
				lineno++;
				
				inline = inline.trim();
 
				// Skip the comment lines
				if ((inline.length() == 0) || (inline.charAt(0) == '#') || (inline.charAt(0) == ';'))
					continue;
				
				int endPos = 0;
				// Section Found
				if (inline.charAt(0) == '[') 
				{
					if ((endPos = inline.indexOf(']')) == -1)
					{
						String arg = fileName + ":" + lineno;
						Object[] msgsArgs = new Object[] {arg};
						String errorMsg = ResourceBundleManager.getPluginsString("FORMS_WEB_CFG_INVALID_SECTION", msgsArgs);
						throw new UpgradeException(errorMsg);	
					} 
					else 
					{
						String config = inline.substring(1, endPos).trim();
						
						if (!config.equals(currSection)) {
							mCfgLookUp.put(currSection, nameValuePair);
							nameValuePair = new Hashtable();
							currSection = config;
						}
					}
				}
				// Process sectionn entries here
				if ((endPos = inline.indexOf('=')) != -1) 
				{
					String name  = inline.substring(0, endPos).trim();
					String value = inline.substring(endPos+1).trim();
					
					// Convert the source file paths to destination paths
					if (FormsUtils.doesListContain(sJvmWebAbsPathParams, name))
						value = getNewValue(value);
					
					// Put the entry into table
					FormsCfgEntry cfgObject = new FormsCfgEntry(name, value);
					// Keys are stored in upper case so that merge can match benchmark names
					// without regard to case; a later duplicate key in the same section replaces
					// the earlier one.
					nameValuePair.put(name.toUpperCase(), cfgObject);
				}
			}
			
			// For the last section
			if (currSection != null) 
				mCfgLookUp.put(currSection, nameValuePair);
		} catch(Exception e) {
			// Every failure, including an invalid section header, is reported as a source read
			// failure with the original exception as the cause.
			Object[] msgsArgs = new Object[] {getSpec()};
			String errorMsg = ResourceBundleManager.getPluginsString("FORMS_SOURCE_FILE_READ_FAILURE", msgsArgs);
			throw new UpgradeException(errorMsg, e);
		}
	}
	
	
	/**
	 * Parses formsweb.cfg file and keeps the configuration 
	 * items in a hash table for future references. In addition, 
	 * it converts the source filepath references to the destination 
	 * equivalent filepaths.
	 * 
	 * @param fileName	Current source formsweb.cfg
	 */
	private void _parseWebConfig(String fileName) throws UpgradeException
	{
		
		int lineno = 0;
		// Entries before the first header are kept under "default", the same name merge starts
		// with.
		String currSection = "default";
		Hashtable nameValuePair = new Hashtable();
		
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String inline;
			
			//Read the file line by line and
			while ((inline = in.readLine()) != null)
			{
				lineno++;
				
				inline = inline.trim();
 
				// Skip the comment lines
				if ((inline.length() == 0) || (inline.charAt(0) == '#') || (inline.charAt(0) == ';'))
					continue;
				
				int endPos = 0;
				// Section Found
				if (inline.charAt(0) == '[') 
				{
					if ((endPos = inline.indexOf(']')) == -1)
					{
						String arg = fileName + ":" + lineno;
						Object[] msgsArgs = new Object[] {arg};
						String errorMsg = ResourceBundleManager.getPluginsString("FORMS_WEB_CFG_INVALID_SECTION", msgsArgs);
						throw new UpgradeException(errorMsg);	
					} 
					else 
					{
						String config = inline.substring(1, endPos).trim();
						
						
						if (!config.equals(currSection)) 
						{
							// Put the current section table
							// Make sure it is not those which you need to combine
							if (!isSectionMutable(currSection))
							{
								mCfgLookUp.put(currSection, nameValuePair);
								nameValuePair = new Hashtable();
							}
							currSection = config;
						}
					}
				}
				// Process section entries here
				if ((endPos = inline.indexOf('=')) != -1) 
				{
					String name  = inline.substring(0, endPos).trim();
					String value = inline.substring(endPos+1).trim();
					
					
					// This should be an immutable item, we will handle it if likes of <jpi>
					if (FormsUtils.isValueImmutable(sFormsWebImmuts, name))
						continue;
					
					// Special case for the known template configuration files
					if (FormsUtils.doesListContain(sFrmWebTemplCfgParams, name) && 
						!FormsUtils.doesListContain(sFrmWebTemplCfgFiles, value))
					{
						// Look for this user config file in the hashtable
						// If it is not found then copy the user template configuration 
						// file and put it to the new list
						if (!mFrmCfg.storeUserConfigItem(value)) 
						{
							// Now throw an error and quit - this will stop migration
							Object[] msgsArgs = new Object[] {value};
							String errorMsg = ResourceBundleManager.getPluginsString("FORMS_INVALID_NESTED_CFG_FILE", msgsArgs);
							throw new UpgradeException(errorMsg);
						}
						// Since our match item has the same file name we will strip the 
						// file name here so that we do not have to recreate new file path
						// in destination Oracle Home
						if (value.indexOf("/") != -1)
						{
							int index = value.lastIndexOf("/");
							value = value.substring(index+1);
						}
						
					} 
					// If the parameter is an absolute file path
					else if (FormsUtils.doesListContain(sFrmWebAbsPathParams, name))
						value = getNewValue(value);
					
					
					// Put the entry into table
					FormsCfgEntry cfgObject = new FormsCfgEntry(name, value);
					// Keys are stored in upper case for case-insensitive matching in merge;
					// FormsCfgEntry keeps the original name for output.
					nameValuePair.put(name.toUpperCase(), cfgObject);
				}
			}
			
			// For the last section
			if (currSection != null) 
				mCfgLookUp.put(currSection, nameValuePair);
		} catch(Exception e) {
			Object[] msgsArgs = new Object[] {getSpec()};
			String errorMsg = ResourceBundleManager.getPluginsString("FORMS_SOURCE_FILE_READ_FAILURE", msgsArgs);
			throw new UpgradeException(errorMsg, e);
		}
	}
	
	/**
	 * Prepare the contents of upgraded configuration file to get deployed 
	 * into the new Oracle Home. The entries from source configuration file 
	 * are overriden with relavent values found in the benchmark file. This 
	 * method assumes that all  "String Constants" and "Comment lines" of 
	 * the benchmark configuration file can be left untouched. Hence it does 
	 * a line-by-line parsing of benchmark lines. During the parse it checks 
	 * whether the line looks like a key-value pair or list. If it is found 
	 * to be so, it would search for a corresponding entry from source 
	 * configuration file. If it is found the the configuration entry 
	 * from the source configuration file, it overrides the benchmark value 
	 * with source value and then removes the entry from any further search. 
	 * This condition can be satisfied only if the source item still has a 
	 * valid list item in the new flavor.
	 * <br><br>Once the benchmark configuration file is parsed completely, 
	 * the source configuration file is check in order to check whether there 
	 * are any remaining entries which are still not found. If so, they 
	 * get printed into the new file.
	 * <br>
	 * @exception UpgradeException Any errors encountered while parsing 
	 *      and writing the file will be captured.
	 */
	@Override
	public void merge() throws UpgradeException 
	{
		String line;
		int lineNo = 0;
		Hashtable srcConfigTable = getConfigTable();
		String currSection = "default";	// [default] section
		String newSection  = "default";	// [default] section
		String benchMarkFile = mDestItem;
		
		try
		{
			// When you do not know what to upgrade into, use the
			// formsweb.cfg of the destination instance
			if (benchMarkFile == null && mID == FormsUtils.USER_CFG) 
			{
				benchMarkFile = mFrmCfg.getFrmUtil().getFilePathInDestInstance("formsweb.cfg") +
								"formsweb.cfg";
				mDestItem = mFrmCfg.getFrmUtil().getFilePathInDestInstance("formsweb.cfg") + getName();
			} 
			
			// The merged text goes to a temporary file next to the benchmark file and is copied to
			// mDestItem only after both streams are closed.
			String bufferFile = benchMarkFile + ".tmp";
			
			BufferedReader in 	 = new BufferedReader(new FileReader(benchMarkFile));
	        BufferedWriter out 	 = new BufferedWriter(new FileWriter(bufferFile));
			
			// Read the benchmark file line by line
			// and check for entry in memory table
			// Increment the line number by 1, so that 
			// User identifies the line with the source line
			
			// WebServer Specific Loop for [sectionName] entries
			while ((line = in.readLine()) != null) 
			{
				lineNo++;
				// Trim the line before processing even for a comment line
				// This is how the valid entries from the Source Config
				// get merged into the new destination configuration file
				line = line.trim();
				
				// Look for the blank lines and comments
				// and print them to the output file as they are
				if ( (0 == line.length()) || ((line.charAt(0) == ';')) || (line.charAt(0) == '#'))
				{
					out.write(line);
					out.newLine(); // Simply print and continue to next line
					continue;
				} 
				
				// Now look for the [section] construct
				// This is specific for webserver 
				// Print any previous [section Entries]
				int endPos = 0;
				
				if (line.charAt(0) == '[')
				{
					if ((endPos = line.indexOf(']')) == -1)
					{
						String arg = benchMarkFile + " : " + lineNo;
						Object[] msgsArgs = new Object[] {arg};
						String errMsg = ResourceBundleManager.getPluginsString("FORMS_WEB_CFG_INVALID_SECTION", msgsArgs);
						throw new UpgradeException(errMsg);
					}
					
					newSection = line.substring(1, endPos).trim(); // Extract section Name of the new Destination File
					
					// Leftover source entries of the section being closed are written before the
					// new header, and the section is dropped so it does not appear again in the
					// user application block.
					if (!newSection.equals(currSection))
					{
						// Print any existing user entries of already parsed sections
						Hashtable sectionTable = (Hashtable)srcConfigTable.get(currSection);
						if (sectionTable != null)
							printTableEntries(sectionTable, out, "");
						
						srcConfigTable.remove(currSection);
						
						currSection = newSection; // Store the new section name
						out.write(line);
						out.newLine();
						continue; 
					}
					// A header repeating the current section name is copied as it is, and the line
					// then goes on to the '=' check below.
					out.write(line);
					out.newLine();
				}
				
				// Process section entries here
				if ((endPos = line.indexOf('=')) != -1) 
				{
					// Extract data into a String to process further
					boolean printCurrentEntries = false;
					String currName = line.substring(0, endPos).trim();
					String currValue = line.substring(endPos+1).trim();
									
					// This is absolutely okay as the entries stored
					// in the table are always uppercase
					String currNameUCase = currName.toUpperCase();
					// check for an exact match in the source config file
					if (srcConfigTable.containsKey(currSection))
					{
						// Retrieve the sections table first 
						Hashtable sectionTable = (Hashtable)srcConfigTable.get(currSection);
						
						// Search the entry into the table
						if (sectionTable.containsKey(currNameUCase))
						{
							FormsCfgEntry cfgObject = (FormsCfgEntry)sectionTable.get(currNameUCase);
							String oldValue = cfgObject.getConfigValue(); // Give preference to source config
							// Removing the matched entry leaves only unmatched entries for
							// printTableEntries, and a later duplicate of the same key in this
							// benchmark section keeps its benchmark value.
							sectionTable.remove(currNameUCase);
							
							// This is very special case where you would need to handle otherparams carefully
							// So we have a special code to take care of handling the old configuration line 
							// "otherparams" so that the default settings of "html" or "links" are 
							// overridden by source config file additional parameters and user settings	
							if(currName.equalsIgnoreCase("otherparams"))
							{
								String newValue = processOtherParams(currValue, oldValue);
								out.write(currName + "=" + newValue);
							} else {
								// A null source value falls back to the benchmark value.
								if (oldValue != null)
									out.write(currName + "=" + oldValue);
								else {
									out.write(currName + "=" + currValue);
								}
							}
							out.newLine();
						} else {
							printCurrentEntries = true;
						}
						// Were we able to find optional custom entries?
					} else {
						printCurrentEntries = true;
					}
					// No source entry found, keep the benchmark entry as it is
					if (printCurrentEntries)
					{
						out.write(currName + "=" + currValue);
						out.newLine();
					}
				}
			} // End of while loop here!
		
			// Please make sure you remove the new section inorder to get the 
			// remaining [appName] sections if any
			Hashtable lastSectionTable = (Hashtable)srcConfigTable.get(currSection);
			if (lastSectionTable != null)
				printTableEntries(lastSectionTable, out, "");
			srcConfigTable.remove(currSection); 
			
			// At this point finish reading the output file 
			// and get rid of the new Section Tag found;
			out.write("\n##################################################");
			out.write("######################");
			out.write("\n# User Application sections from Source OracleHome");
			out.write(":-> " + FormsUtils.sSrcHome);
			out.write("\n##################################################");
			out.write("######################");
			
			// What remains are source sections absent from the benchmark file; they are written in
			// Hashtable enumeration order, which is unspecified.
			Enumeration sectionKeys = srcConfigTable.keys();
			String userAppSection = null;
			
			while (sectionKeys.hasMoreElements())
			{
				userAppSection = (String)sectionKeys.nextElement();
				out.newLine();
				out.write("[" + userAppSection + "]");
				
				Hashtable sectionTable = (Hashtable)srcConfigTable.get(userAppSection);
				printTableEntries(sectionTable, out, "");
			}
			
			// Now please close the I/O streams
			in.close();
			out.close();
			
			// Now please replace the file with the upgraded config file
			// Actually the benchmark file itself
			FormsUtils.backupCopy(bufferFile, mDestItem);
		} 
		catch (Exception e) 
		{
			// Use only customised error messages for this merge operation
			String errMsg = ResourceBundleManager.getPluginsString("FORMS_UPGRADE_FILE_FAILURE");
			throw new UpgradeException(errMsg, e);
		}

		return;
	}
	
	/** 
	 * This method handles the "otherparams" list parameter.
	 * This method would take care of appending the source values 
	 * with the current (destination/benchmark) list of parameters.
	 * 
	 * @param currValue 	Current benchmark value of the configuration
	 * @param oldValue		Source Value of the configuration parameter
	 * @return String 		Changed Value of the parameter
	 */
	private String processOtherParams(String currValue, String oldValue)
	{
		StringTokenizer st =  new StringTokenizer(oldValue);
		StringBuffer oParamBuff = new StringBuffer(currValue);
		
		while (st.hasMoreTokens())
		{
			// Tokens are split on whitespace; host=, port= and debug= entries from the source are
			// dropped so the benchmark settings for them stay.
			String eachEntry = st.nextToken();
			
			// Do we need to really migrate all the otherparams?
			// For now I am skipping values of HOST or PORT or DEBUG
			if (eachEntry.startsWith("host=") || eachEntry.startsWith("port=") || 
				eachEntry.startsWith("debug="))
				continue;
			
			// Look for this particular entry in the other param present 
			// from benchmark case
			if (currValue.indexOf(eachEntry) == -1)
			{
				oParamBuff.append(" ");
				oParamBuff.append(eachEntry);
			}
		}
		return oParamBuff.toString();
	}
	
	/**
	 * This specifies whether a particular section value of the given 
	 * webserver type needs to be mutated over by the user application 
	 * entries or not. This is must for "jpi" section of formsweb.cfg.
	 * 
	 * @param sectionName
	 * @return mute Is the section mutable?
	 */
	private boolean isSectionMutable(String sectionName)
	{
		boolean mute = false;
		
		if ( (mID == FormsUtils.FORMSWEB_CFG) || 
				(mID == FormsUtils.USER_CFG) )
		{
			// Only formsweb.cfg and user configurations have mutable sections; every other file
			// type returns false.
			mute = FormsUtils.isValueImmutable(sFrmWebImmutsSectn, sectionName);
		}
		return mute;
	}
	
	//-------------------------------------------
	// Prints the entries of a section table
	// for formsweb.cfg
	//-------------------------------------------
	@Override
	protected void printTableEntries(Hashtable table, BufferedWriter out, String prefix) throws UpgradeException
	{
		// Retrieve the value collection from the table
		// We will use this object to extract all the  
		// values from the table for printing to output
		// These values are terminated with a newline
		// Get the values of the extracted table
		Collection values = table.values();
		int numValues = values.size();
		
		try {
			// An empty table writes nothing, not even the upgrade comment, so a header written
			// before it stands alone.
			if (numValues <= 0)
				return; // Simple return as there is nothing to process
			
			out.newLine();
			out.write(S_UPGRADE_COMMENT);
			out.newLine();
			
			Iterator itr = values.iterator();
			while (itr.hasNext()) 
			{
				// Entries come out in Hashtable order with their original-case names, followed by
				// one blank line.
				FormsCfgEntry cfgObject = (FormsCfgEntry) itr.next();
				String name = cfgObject.getConfigName();
				String value = cfgObject.getConfigValue();
				out.write(name + "=" + value);
				out.newLine();
			}
			out.newLine();
		} catch (IOException ex) {
			// Write failures are reported against the destination file, not the temporary file
			// being written.
			Object[] msgArgs = new Object[] {mDestItem};
			String msg = ResourceBundleManager.getPluginsString("FORMS_MEMORY_TABLE_WRITE_ERROR", msgArgs);
			throw new UpgradeException(msg, ex);
		}
	}
}
