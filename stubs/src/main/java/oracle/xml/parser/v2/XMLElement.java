/*
 * Stand-in for the maker's XML parser: an element, handing the DOM work
 * on to Apache Xerces. Nodes of another document are adopted when they
 * are inserted.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl
{
  XMLElement(XMLDocument owner, String namespaceURI, String qualifiedName, String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  /** A free-standing element, to be inserted into a document later. */
  public XMLElement(String name, String prefix, String localName, String namespaceURI)
  {
    this(new XMLDocument(), namespaceURI, name, localName);
  }

  @Override
  public Node insertBefore(Node newChild, Node refChild)
  {
    if (newChild.getOwnerDocument() != getOwnerDocument())
      getOwnerDocument().adoptNode(newChild);
    return super.insertBefore(newChild, refChild);
  }

  /** The namespace of the element, "" where it has none. */
  @Override
  public String getNamespaceURI()
  {
    String uri = super.getNamespaceURI();
    return uri == null ? "" : uri;
  }

  public String getText()
  {
    return getTextContent();
  }

  /** The direct child elements with the given tag. */
  public NodeList getChildrenByTagName(String name)
  {
    final List<Node> children = new ArrayList<Node>();
    for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == ELEMENT_NODE && child.getNodeName().equals(name))
        children.add(child);
    }
    return new NodeList()
    {
      public Node item(int index)
      {
        return index < children.size() ? children.get(index) : null;
      }

      public int getLength()
      {
        return children.size();
      }
    };
  }

  public void print(OutputStream out) throws IOException
  {
    XMLDocument.print(this, new StreamResult(out), null);
  }
}
