/*
 * Stand-in for the Oracle HTTP Server config parser: a config file read
 * into one element per line, kept in file order in the global container.
 */
package oracle.ohs.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class ConfigTree
{
  private final String mFilename;
  private final FileSystemFileHandler mHandler;
  private final Container mGlobal = new Container();

  public ConfigTree(String filename, FileSystemFileHandler handler)
  {
    mFilename = filename;
    mHandler = handler;
  }

  /** Reads the file; an unclosed or unmatched section is an error. */
  public void parse() throws ParserException, IOException
  {
    Deque<String> sections = new ArrayDeque<String>();
    int lineNo = 0;
    for (String line : mHandler.readLines(mFilename))
    {
      lineNo++;
      String text = line.trim();
      if (text.isEmpty() || text.startsWith("#"))
        mGlobal.add(new CommentLine(line));
      else if (text.startsWith("</"))
      {
        String name = text.substring(2).replace(">", "").trim();
        if (sections.isEmpty() || !sections.pop().equalsIgnoreCase(name))
          throw new ParserException(mFilename + ":" + lineNo + ": unmatched " + text);
        mGlobal.add(new FileElement(line));
      }
      else if (text.startsWith("<"))
      {
        if (!text.endsWith(">"))
          throw new ParserException(mFilename + ":" + lineNo + ": unclosed " + text);
        sections.push(text.substring(1, text.length() - 1).trim().split("\\s+")[0]);
        mGlobal.add(new FileElement(line));
      }
      else if (text.split("\\s+")[0].equalsIgnoreCase("Include"))
        mGlobal.add(new IncludedFile(line));
      else
        mGlobal.add(new DirectiveLine(line));
    }
    if (!sections.isEmpty())
      throw new ParserException(mFilename + ": section <" + sections.peek() + "> is not closed");
  }

  public Container getGlobalContainer()
  {
    return mGlobal;
  }

  /** Writes the elements back to the file, a line each. */
  public void write() throws IOException
  {
    List<String> lines = new ArrayList<String>();
    for (FileElement element : mGlobal.getAllElements())
      lines.add(element.getLineContents());
    mHandler.writeLines(mFilename, lines);
  }
}
