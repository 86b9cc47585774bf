/*
 * Stand-in for the maker's XML parser: a comment node (Apache Xerces).
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CommentImpl;

public class XMLComment extends CommentImpl
{
  XMLComment(XMLDocument owner, String data)
  {
    super(owner, data);
  }
}
