package oracle.ias.upgrade.config.forms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ohs.parser.CommentLine;
import oracle.ohs.parser.ConfigTree;
import oracle.ohs.parser.DirectiveLine;
import oracle.ohs.parser.FileElement;
import oracle.ohs.parser.FileSystemFileHandler;
import oracle.ohs.parser.IncludedFile;
import oracle.ohs.parser.ParserException;

/**
 * A class representing the upgrade process for an individual Forms apache file. This class performs
 * the following tasks: <br>
 * <li> Performs custom parsing of the apache file </li>
 * <li> Determines if the file needs to be upgraded </li>
 * <li> Performs the custom merge operation. </li>
 *
 */
public class FormsApacheUpgradeItem extends FormsUpgradeItem
{
  /**
   * Stays null until parsing runs. It then holds, in source order, the carried comments, the
   * rewritten AliasMatch lines, the generated WLExcludePathOrMimeType lines and the Include
   * elements.
   */
  private LinkedList<FileElement> mUserFileElements = null;

  public FormsApacheUpgradeItem(String name, String fileSpec, FormsConfigUpgrade frmCfg) throws UpgradeException
  {
    super(name, fileSpec, frmCfg);

    _parseApacheConfig(fileSpec);
  }

  /**
   * Keeps only non-immutable AliasMatch directives and included files, each preceded by its
   * buffered comments. All other directives are dropped.
   */
  private void _parseApacheConfig(String filename) throws UpgradeException
  {
    FileSystemFileHandler inputFile = new FileSystemFileHandler();
    ConfigTree root = new ConfigTree(filename, inputFile);

    mUserFileElements = new LinkedList<FileElement>();
    String errorMsg;
    try
    {
      root.parse();
      LinkedList<FileElement> allElements = root.getGlobalContainer().
                                                                     getAllElements();
      ArrayList<FileElement> commentBuf = new ArrayList<FileElement>();

      // Comments stay buffered across dropped directives. They attach to the next AliasMatch or
      // Include line.
      for (FileElement e : allElements)
      {
        /* Buffer comments so they are carried along with the following directive */
        if (_isValidComment(e))
        {
          commentBuf.add(e);
          commentBuf.trimToSize();
        }

        if (e instanceof DirectiveLine && ((DirectiveLine) e).getDirectiveName().
          equalsIgnoreCase("AliasMatch"))
        {
          DirectiveLine eachDirective = (DirectiveLine) e;
          String directiveValue = eachDirective.getDirectiveValue();
          StringTokenizer st = new StringTokenizer(directiveValue);

          // The value is split on whitespace. The first token is the URL pattern and the second is
          // the target path.
          String firstToken = st.nextToken();
          /* check if token is immutable */
          if (!FormsUtils.isValueImmutable(sFormsApacheImmuts, firstToken))
          {
            String secondToken = st.nextToken();
            // Quotes are stripped so the path can be compared and rewritten. They are put back
            // when the value is rebuilt.
            secondToken = FormsUtils.trimQuotes(secondToken);

            if (FormsUtils.doesStringContain(secondToken, FormsUtils.sSrcHome))
            {
              secondToken = FormsUpgradeItem.getNewValue(secondToken); /* Replace the source home path */
              // "\\$1" matches a backslash followed by $1. Every "$1" then gets a leading slash,
              // so "C:\dir\$1" becomes "C:\dir\/$1".
              if (FormsUtils.isEnvWindows() && secondToken.indexOf("\\$1") != -1)
              {
                secondToken = secondToken.replace("$1", "/$1"); // on Windows insert a / before
              } // $1

            }
            // For example, ^/forms/user/(..*) with target /u01/x/$1 becomes ^/forms/user/(..*)
            // "/u01/x/$1".
            String modifiedValue =
              firstToken + " " + "\"" + secondToken + "\""; /* Treat the second token as a string.
                                                             * So wrap it inside quotes */
            eachDirective.setValue(modifiedValue); /* Set the modified value */

            if (commentBuf.size() > 0)
            {
              mUserFileElements.addAll(commentBuf);
            }

            mUserFileElements.add(eachDirective); /* Add the modified directive line */

            // For example, "^/forms/user/(..*)" becomes "/forms/user". Every "^" is removed, and
            // the literal "/(..*)" is removed. The new directive goes right after its AliasMatch.
            if(firstToken.startsWith("^/forms/")){
                String pathString = firstToken.replace("^", "");
                pathString= pathString.replace("/(..*)","");
                DirectiveLine wlExclPath= new DirectiveLine("WLExcludePathOrMimeType",pathString,null);
                mUserFileElements.add(wlExclPath);
              }
              
          }
          // The buffer is cleared for every AliasMatch, so comments before an immutable one are
          // discarded with it.
          commentBuf.clear();
        }
        else if (e instanceof IncludedFile)
        {
          IncludedFile inclFile = (IncludedFile) e;
          String file = inclFile.getIncludedFilename();

          // The nested file becomes its own upgrade item before this item is added. A file that
          // cannot be found fails the whole parse.
          if (!mFrmCfg.storeUserConfigItem(file))
          {
            Object[] msgsArgs = new Object[]{file};
            errorMsg =
              ResourceBundleManager.getPluginsString("FORMS_INVALID_NESTED_CFG_FILE", msgsArgs);
            throw new UpgradeException(errorMsg);
          }

          if (commentBuf.size() > 0)
          {
            mUserFileElements.addAll(commentBuf);
          }

          mUserFileElements.add(inclFile);
          commentBuf.clear();
        }
      }

    }
    catch (ParserException pe)
    {
      Object[] msgArgs = new Object[]{filename};

      errorMsg = ResourceBundleManager.getPluginsString("FORMS_FILE_PARSE_ERROR", msgArgs);
      throw new UpgradeException(errorMsg, pe);
    }
    catch (IOException ioe)
    {
      Object[] msgArgs = new Object[]{filename};

      errorMsg =
          ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_READ_ERROR", msgArgs);
      throw new UpgradeException(errorMsg, ioe);
    }
  }

  /**
   * Only comment lines whose trimmed text starts with '#' are carried. Blank comment lines are
   * not.
   */
  private boolean _isValidComment(FileElement elem)
  {
    if (elem instanceof CommentLine)
    {
      String comment = elem.getLineContents();

      comment = comment.trim();
      if (comment.length() > 0 && comment.charAt(0) == '#')
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isMergeNeeded()
  {
    // A merge is needed only when parsing collected at least one element.
    if (mUserFileElements != null && !mUserFileElements.isEmpty())
    {
      return true;
    }
    Object[] msArgs = new Object[]{getSpec()};
    mFrmCfg.getLogger().log(ODLLevel.NOTIFICATION,ResourceBundleManager.getPluginsString("FORMS_NO_UPGRADE_NEEDED",
                                                                    msArgs));
    return false;
  }

  /**
   * The destination file is parsed first. The collected elements are then appended after its
   * existing content, with no check for ones already present, and the file is written back.
   */
  @Override
  public void merge() throws UpgradeException
  {
    FileSystemFileHandler destFileHandler = new FileSystemFileHandler();
    ConfigTree root = new ConfigTree(mDestItem, destFileHandler);
    String msg;
    try
    {
      root.parse();

      for (FileElement eachElem : mUserFileElements)
      {
        root.getGlobalContainer().add(eachElem);
      }

      root.write();
    }
    catch (ParserException pe)
    {
      Object[] msgArgs = new Object[]{mDestItem};

      msg = ResourceBundleManager.getPluginsString("FORMS_FILE_PARSE_ERROR", msgArgs);
      throw new UpgradeException(msg, pe);
    }
    catch (IOException ioe)
    {
      Object[] msgArgs = new Object[]{mDestItem};

      msg =
          ResourceBundleManager.getPluginsString("FORMS_CONFIG_FILE_READ_ERROR", msgArgs);
      throw new UpgradeException(msg, ioe);
    }
  }

  /* array of directives immutable in forms apache config */
  private static final String[] sFormsApacheImmuts =
    { "^/forms/java/(..*)", "^/forms/jinitiator/(..*)", "^/forms/html/(..*)",
      "^/forms/webutil/(..*)", "^/forms/lservlet(.*)", "^/forms/frmservlet(.*)" };
}
