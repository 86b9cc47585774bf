/*
 * Stand-in for the maker's XML parser: a DOM document, handing the DOM
 * work on to Apache Xerces, whose nodes are XMLElement, XMLText and
 * XMLComment.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl
{
  public XMLDocument()
  {
    super();
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  @Override
  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  @Override
  public Comment createComment(String data)
  {
    return new XMLComment(this, data);
  }

  /** Writes the document, indented, with its DOCTYPE. */
  public void print(PrintWriter out) throws IOException
  {
    print(this, new StreamResult(out), getDoctype());
  }

  static void print(Node node, StreamResult result, DocumentType doctype) throws IOException
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      if (doctype != null && doctype.getPublicId() != null)
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
      if (doctype != null && doctype.getSystemId() != null)
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
      transformer.transform(new DOMSource(node), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e);
    }
  }
}
