/*
 * Stand-in for the maker's XML parser: parses a file into an XMLDocument
 * with Apache Xerces.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.xerces.util.DefaultErrorHandler;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
  private static final String S_STANDALONE = "oracle.xml.parser.XMLParser.Standalone";
  private boolean mPreserveWhitespace = true;

  public DOMParser()
  {
    fConfiguration.setProperty(DOCUMENT_CLASS_NAME, XMLDocument.class.getName());
  }

  /** A standalone parse does not load the external DTD. */
  public void setAttribute(String name, Object value)
  {
    // Every attribute other than the standalone one is ignored in this stub, unlike Oracle's
    // parser, which also acts on its other documented attributes, such as the base URL.
    if (S_STANDALONE.equals(name))
      fConfiguration.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                !Boolean.TRUE.equals(value));
  }

  /** Without whitespace, text nodes of only whitespace are dropped. */
  public void setPreserveWhitespace(boolean preserve)
  {
    mPreserveWhitespace = preserve;
  }

  /** Parse errors are reported to out. */
  public void setErrorStream(PrintStream out)
  {
    fConfiguration.setProperty("http://apache.org/xml/properties/internal/error-handler",
                               new DefaultErrorHandler(new PrintWriter(out, true)));
  }

  @Override
  public void parse(String url) throws XMLParseException, SAXException, IOException
  {
    try
    {
      super.parse(url);
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
    if (!mPreserveWhitespace)
      _dropWhitespace(getDocument());
  }

  @Override
  public XMLDocument getDocument()
  {
    return (XMLDocument) super.getDocument();
  }

  private static void _dropWhitespace(Node parent)
  {
    Node child = parent.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
        parent.removeChild(child);
      else
        _dropWhitespace(child);
      child = next;
    }
  }
}
