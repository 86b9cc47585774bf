/*
 * Stand-in for the maker's XML parser: a text node (Apache Xerces).
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl
{
  XMLText(XMLDocument owner, String data)
  {
    super(owner, data);
  }
}
