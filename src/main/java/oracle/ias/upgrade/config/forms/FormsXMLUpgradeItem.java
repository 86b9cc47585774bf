/*
 * Carries user additions from an old forms web.xml into a new one. The constructor parses the
 * source file and sorts deep copies of user-added entries into four lists: servlet aliases,
 * servlet mappings, and extra init parameters for frmservlet and lservlet. Those lists are the
 * state shared by isMergeNeeded, which reports whether any list holds entries, and merge, which
 * parses the destination file, grafts the copies in and rewrites it through a temporary file.
 * Since the lists are filled only during construction, merge sees just what was collected then.
 */
package oracle.ias.upgrade.config.forms;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.CopyFileException;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles config merging for the forms web.xml: user defined servlet
 * aliases, servlet mappings and init parameters are carried over
 * into the new file.
 *           <p>
 * Derives from FormsUpgradeItem. 
 * 
 */
public class FormsXMLUpgradeItem extends FormsUpgradeItem
{
  /**
   * Tag names used both for getElementsByTagName lookups and as the type selector passed to
   * getSourceValues.
   */
  public static final String S_SERVLET       = "servlet";
  public static final String S_SERVLET_MAP   = "servlet-mapping";
  public static final String  S_INIT_PARAM        = "init-param";
  /**
   * Class names compared case-insensitively with servlet-class text to detect a forms servlet
   * registered under a non-default name.
   */
  public static final String  S_FSERVLET_CODEBASE  = "oracle.forms.servlet.FormsServlet";
  public static final String  S_LSERVLET_CODEBASE  = "oracle.forms.servlet.ListenerServlet";
  
  /**
   * Whole servlet elements whose class is one of the two forms classes but whose name is not the
   * default; merge appends them under the destination parent element.
   */
  private Vector      mUserServList            = new Vector();
  /**
   * Servlet-mapping elements whose servlet-name is none of the four default names.
   */
  private Vector      mUserServMapList         = new Vector();
  /**
   * Init-param elements of the frmservlet entry other than testMode and configFileName; merge
   * inserts them into the destination servlet of the same name.
   */
  private Vector      mFrmServInitParam      = new Vector();
  /**
   * Same as the frmservlet list, but for params found on the lservlet entry.
   */
  private Vector      mLstServInitParam         = new Vector();
 
  /*
   * Constructor
   * @param name Unique name for this item.
   * @param fileSpec Relative file name for this item.
   * @throws UpgradeException
   */
  public FormsXMLUpgradeItem(String name, String fileSpec, FormsConfigUpgrade frmCfg) throws UpgradeException
  {
    super(name, fileSpec,frmCfg);
    // Parsing here fills the lists before any merge call; a failure aborts construction with an
    // UpgradeException.
    parseWebXMLConfig(fileSpec);
  }
  /*
   * Collects the user defined servlet and servlet-mapping entries
   * of the source file into the lists
   *
   */
  private void parseWebXMLConfig(String fileName)throws UpgradeException
  {
    try
    {
      // The plain file name is passed on; getXMLDocument turns it into a file URL.
      XMLDocument xdSource = getXMLDocument(fileName);
      NodeList servletList = xdSource.getElementsByTagName(S_SERVLET);
      NodeList servletMapList = xdSource.getElementsByTagName(S_SERVLET_MAP);
      int i;//need a check to see if the item at the "i" index is a XMLElement or not 
      // getElementsByTagName matches at any depth, in document order, so every servlet element of
      // the file is visited.
      for (i = 0;i < servletList.getLength();i++)
      {
        XMLElement sNode = (XMLElement)servletList.item(i);
        getSourceValues(sNode,S_SERVLET);
      }
      for (i = 0;i < servletMapList.getLength();i++) 
      {
        XMLElement sMNode = (XMLElement)servletMapList.item(i);
        getSourceValues(sMNode,S_SERVLET_MAP);
      }
    }
    catch (Exception e) 
    {
      // Any exception from parsing or from the per-element scan is reported as a read error naming
      // the source file.
      Object[] msgArgs = new Object[] { fileName };
      String msg = ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_READ_ERROR", 
                                    msgArgs);
      throw new UpgradeException(msg, e);
    }
  }
  /**
   * Lets callers skip comment and text nodes by returning null for them and for a null node.
   */
  public static XMLElement getXMLElement(Node node)
  {
    if (node instanceof XMLComment || node == null || node instanceof XMLText)
    {
      return null;
    }
    return (XMLElement)node;
  }
  /**
   * Sorts one element into the lists. For example, a servlet named myforms with class
   * oracle.forms.servlet.FormsServlet is an alias and is cloned whole; a servlet named frmservlet
   * with an init-param envFile has only that param cloned into mFrmServInitParam, while testMode
   * is dropped.
   */
  private void getSourceValues(XMLElement element, String type) throws UpgradeException
  {
     XMLElement     elemClone     = null;
     boolean        servAliasDefined = false; 
     boolean        servMappingDefined = false ;
     boolean        servParamDefined = false;

     // Elements with no children are ignored for both types.
     if(element.hasChildNodes()) 
     {
       if(type.equalsIgnoreCase(S_SERVLET))
       {
         XMLElement sname = (XMLElement)element.getElementsByTagName("servlet-name").item(0);
         XMLElement sclass = (XMLElement)element.getElementsByTagName("servlet-class").item(0);

         String snameText = sname.getText();
         // A missing servlet-class becomes the empty string, so such an entry can never count as
         // an alias.
         String sclassText = sclass == null ? "" : sclass.getText();
        
         //a forms servlet class registered under a name other than the default one
         servAliasDefined =  ((sclassText.equalsIgnoreCase(S_FSERVLET_CODEBASE) && 
                               !snameText.equalsIgnoreCase("frmservlet")) ||
                              (sclassText.equalsIgnoreCase(S_LSERVLET_CODEBASE) &&
                               !snameText.equalsIgnoreCase("lservlet")) );
         //Make a copy of any added servlet alias entries
         if(servAliasDefined)
         {   
           // A deep clone keeps the saved copy, with all its children, apart from the source
           // document.
           elemClone = (XMLElement)element.cloneNode(true);
           if(!mUserServList.contains(elemClone))
            mUserServList.add(elemClone);
         }
         //Check for any new init parameters either for lservlet or frmservlet 
         NodeList    initParList           = element.getElementsByTagName(S_INIT_PARAM);
         XMLElement  initParamName    = null;
         XMLElement  initParamValue   = null;
         for(int j = 0; j < initParList.getLength() ; j ++)
         {
           XMLElement initParam = getXMLElement(initParList.item(j));
           initParamName = (XMLElement)initParam.getElementsByTagName("param-name").item(0);
           initParamValue = (XMLElement)initParam.getElementsByTagName("param-value").item(0);
           String initParNamText = initParamName.getText();
           String initParValText = initParamValue.getText();

           //testMode and configFileName are not carried over
           servParamDefined = !initParNamText.equalsIgnoreCase("testMode")  &&
                              !initParNamText.equalsIgnoreCase("configFileName");
           // Params of an alias servlet are not gathered separately because they travel inside the
           // cloned servlet; params of servlets named neither frmservlet nor lservlet are dropped.
           if(!servAliasDefined && servParamDefined)
           {
              elemClone = (XMLElement)initParam.cloneNode(true);
              if(snameText.equalsIgnoreCase("frmservlet"))
              {
                if(!mFrmServInitParam.contains(elemClone))
                  mFrmServInitParam.add(elemClone);
              }
              else if(snameText.equalsIgnoreCase("lservlet"))
              {
                if(!mLstServInitParam.contains(elemClone))
                   mLstServInitParam.add(elemClone);
              }
           } 
         }//initParams for loop
       }//if(type.equalsIgnoreCase(S_SERVLET))
       else if(type.equalsIgnoreCase(S_SERVLET_MAP)) 
       {
         XMLElement sname = (XMLElement)element.getElementsByTagName("servlet-name").item(0);
         String snameText = sname.getText();
         // Case-insensitive check: a mapping for LSERVLET is treated as default and skipped, while
         // one for myforms is kept.
         servMappingDefined = !(snameText.equalsIgnoreCase("frmservlet") ||
                                snameText.equalsIgnoreCase("/frmservlet*") ||
                                snameText.equalsIgnoreCase("lservlet") ||
                                snameText.equalsIgnoreCase("/lservlet*")) ; 

         if(servMappingDefined)
         {
            elemClone = (XMLElement)element.cloneNode(true);
            if(!mUserServMapList.contains(elemClone))
             mUserServMapList.add(elemClone);
         }
       }

     }//end-if(element.hasChildNodes())
      
  }
  /**
   * Prints each element to the stream in list order; an IOException on one element is printed and
   * the loop moves on to the next.
   */
  public static void printVector(Vector elements, OutputStream stream)
  {
    Enumeration enumeration = elements.elements();
    while(enumeration.hasMoreElements())
    {
      XMLElement elem = (XMLElement)enumeration.nextElement();
      try
      {
        elem.print(stream);
      }
      catch(java.io.IOException io)
      {
        io.printStackTrace();
      }
    }   
  }
  /*
   * Overridden methods
   */
  public void merge() throws UpgradeException
  {
    try
    { 
            // mDestItem names the destination file, which is both read here and overwritten at the
            // end.
            String benchMarkFile =  mDestItem;
            XMLDocument destfile = getXMLDocument(benchMarkFile);
            NodeList servletList = destfile.getElementsByTagName("servlet");
            // Starts as the web-app element, then becomes each servlet's parent in turn, so the
            // later appends go under the last servlet's parent, or under web-app when the file has
            // no servlets.
            XMLElement parentElement = (XMLElement)destfile.getElementsByTagName("web-app").item(0);
            for(int i = 0; i < servletList.getLength() ; i++)
            {
              XMLElement snode = (XMLElement)servletList.item(i);
              parentElement = (XMLElement)snode.getParentNode();
              String servlName = ((XMLElement)snode.getElementsByTagName("servlet-name").item(0)).getText();
              // Params are added only to a servlet whose name matches the list they were collected
              // for, compared without case.
              if(servlName.equalsIgnoreCase("frmservlet") && mFrmServInitParam.size() > 0 )
              {         
                _addUserElementsList(destfile,snode, mFrmServInitParam);
              }
              else if(servlName.equalsIgnoreCase("lservlet") && mLstServInitParam.size() > 0)
              {
                _addUserElementsList(destfile,snode, mLstServInitParam);
              }  
            }
            if(mUserServList.size() > 0)
              _addUserElementsList(destfile,parentElement, mUserServList);
            if(mUserServMapList.size() > 0)
                _addUserElementsList(destfile,parentElement, mUserServMapList);
            // Written only after every insertion succeeded; any failure is wrapped as an upgrade
            // failure.
            WriteXMLDocument(destfile,benchMarkFile);
    }
    catch (Exception e) 
    {
      String msg = ResourceBundleManager.getPluginsString("FORMS_UPGRADE_FILE_FAILURE");
      throw new UpgradeException(msg, e);
    }
  }

  /**
   * Each entry is rebuilt in the destination document and preceded by an upgrade comment;
   * init-params go before load-on-startup when present so they stay ahead of it, everything else
   * is appended at the end of the parent.
   */
  private void _addUserElementsList(XMLDocument destfile,
                                    XMLElement parent, 
                                    Vector elemlist) 
  {
    int i;
    XMLElement parentNode = parent;
    String nameSpaceURI ; 
    // walk up to the nearest ancestor that declares a namespace
    while((nameSpaceURI = parentNode.getNamespaceURI()).length() <= 0)
    {
      parentNode = (XMLElement)parentNode.getParentNode();
    }
    for(i = 0; i < elemlist.size(); i++) 
    {
      XMLComment comment = 
         (XMLComment)destfile.createComment(S_UPGRADE_COMMENT);
      XMLElement eachMapping = (XMLElement)elemlist.elementAt(i);                  
      // The stored clone belongs to the source document, so it is rebuilt with destfile's text and
      // comment nodes before insertion.
      eachMapping = cloneElement(destfile,eachMapping,nameSpaceURI);
      if(eachMapping.getNodeName().equals("init-param"))
      {
        // getChildrenByTagName looks only at direct children of the servlet element.
        XMLElement loadOnStartUpNode = (XMLElement)parent.getChildrenByTagName("load-on-startup").item(0); 
        if(loadOnStartUpNode != null)
        {
          parent.insertBefore(comment,loadOnStartUpNode);
          parent.insertBefore(eachMapping,loadOnStartUpNode);
        }
        else
        {
          parent.appendChild(comment);
          parent.appendChild(eachMapping);
        }
      }
      else
      {
        parent.appendChild(comment);
        parent.appendChild(eachMapping);
      }  
    } 
  }

  public static XMLDocument getXMLDocument(String path) 
    throws IOException, UpgradeException
  {
    // Standalone parsing with whitespace dropped; parse errors are also echoed to System.err.
    DOMParser dp = new DOMParser();
    dp.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
    dp.setPreserveWhitespace(false);
    String msg;
    try 
    {
      dp.setErrorStream(System.err);
      // The prefixed URL form of the path is what appears in the error messages below.
      path="file:///"+path;
      dp.parse(path);
    }
    catch (XMLParseException pe) 
    {
      Object[] msgArgs = new Object[] { path };
      msg = ResourceBundleManager.getPluginsString("FORMS_FILE_PARSE_ERROR", msgArgs); 
      throw new UpgradeException(msg, pe);
    }
    catch (SAXException sxe) 
    {
      Object[] msgArgs = new Object[] { path };
      msg = ResourceBundleManager.getPluginsString("FORMS_FILE_PARSE_ERROR", msgArgs); 
      throw new UpgradeException(msg, sxe);
    }
    catch (IOException ioe) 
    {
      Object[] msgArgs = new Object[] { path };
      msg = ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_READ_ERROR", msgArgs); 
      throw new UpgradeException(msg, ioe);
    }
    return dp.getDocument();
  }

  public static void WriteXMLDocument(XMLDocument          doc, 
                                      String      filename) 
                                      throws IOException,
                                             CopyFileException, 
                                             UpgradeException
  {
    // The document is written to a sibling .tmp file first and then handed to
    // FormsUtils.backupCopy with the real file name.
    String bufferFile = filename + ".tmp";
    try
    {
      BufferedWriter out = 
        new BufferedWriter(new FileWriter(bufferFile));
      PrintWriter pout = new PrintWriter(out);
      doc.print(pout);
      // Closing flushes the buffered writer so the temporary file is complete before it is copied.
      pout.close();
      FormsUtils.backupCopy(bufferFile , filename);
    }
    catch (IOException io) 
    {
      Object[] msgArgs = new Object[] { filename };
      String msg = ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_WRITE_ERROR", 
                                    msgArgs);
      throw new UpgradeException(msg, io);
    }
  }
  /**
   * True when any of the four lists has entries; otherwise logs a notification naming the spec and
   * returns false.
   */
  public boolean isMergeNeeded()
  {
    boolean result = false;
    if(mUserServList.size() > 0  || mUserServMapList.size() > 0 ||
    		    mFrmServInitParam.size() > 0 || mLstServInitParam.size() > 0)
      result = true;
    else  
    {
      Object[] msArgs = new Object[]{getSpec()};
      mFrmCfg.getLogger().
        log(ODLLevel.NOTIFICATION,ResourceBundleManager.getPluginsString("FORMS_NO_UPGRADE_NEEDED",msArgs));
    }
    return result;
  }
  
  private  String _getServletInitParamValue(XMLElement servlet, String paramname) 
  {
    NodeList nl = servlet.getElementsByTagName(S_INIT_PARAM);
    for(int i = 0; i < nl.getLength() ; i++)
    {
      XMLElement currentNode = getXMLElement(nl.item(i));
      String elemName = currentNode.getTagName();
      String elemText = currentNode.getText();
      if(elemName.equalsIgnoreCase(paramname))
         return elemText;
    }
    return null;
  }
  /**
   * Rebuilds elem recursively as new nodes from doc, with the same tag name and the given
   * namespace URI for it and every nested element; text and comment children are recreated by
   * value. Only child nodes are copied; attributes of elem are not carried over.
   */
  private static XMLElement cloneElement(XMLDocument doc,XMLElement elem,String nameSpaceURI)
  {
    String tagName = elem.getTagName();
    // Empty prefix, so the element is written unprefixed in the given namespace.
    XMLElement retVal = new XMLElement(tagName,"",tagName,nameSpaceURI);
    NodeList nl = elem.getChildNodes();
    Node  childNode = null;
    for(int i = 0; i < nl.getLength(); i++)
    {
       Node eachNode = nl.item(i);
       if(eachNode instanceof XMLText)
       {  
             String txt = eachNode.getNodeValue();
             childNode = doc.createTextNode(txt);
       }
       else if(eachNode instanceof XMLComment)
       {
           String comment = eachNode.getNodeValue();
           childNode = doc.createComment(comment);
       }
       else if(eachNode instanceof XMLElement)
       {
           childNode = cloneElement(doc,(XMLElement)eachNode,nameSpaceURI);
       }
       if(childNode != null)
       {
           retVal.appendChild(childNode);
       }
    }
    return retVal;
   }

}
