/*
 * Checks the upgrade of the Forms web.xml deployed in the destination domain. The user's
 * init-param, servlet and mapping are added after comments, all in the Java EE namespace, and the
 * old file is kept as .preUpgrade. A source holding only the product servlet leaves the
 * destination unchanged. A source that is not well formed fails item creation with a read error
 * naming it. _shape reduces the parsed tree to a one-line outline for comparison.
 */
package oracle.ias.upgrade.config.forms;

import static oracle.ias.upgrade.config.forms.SampleHomes.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class FormsXMLUpgradeItemTest
{
  private static final String SOURCE =
    "source_home/j2ee/OC4J_BI_Forms/applications/formsapp/formsweb/WEB-INF/web.xml";
  private static final String DEST =
    "dest_domain/servers/WLS_FORMS/tmp/_WL_user/formsapp_11.1.1/k3x9q2/war/WEB-INF/web.xml";
  private static final String FSERVLET = "oracle.forms.servlet.FormsServlet";
  private static final String JAVAEE = "http://java.sun.com/xml/ns/javaee";

  @BeforeEach
  void setUp() throws Exception
  {
    fresh();
  }

  @Test
  void mergesUserServletsMappingsAndInitParams() throws Exception
  {
    String dest = read(DEST);
    upgrade();
    assertEquals(dest, read(DEST + ".preUpgrade"));

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness gives each element a namespace URI to check, and keeping comments lets
    // the outline show the markers the upgrade inserts.
    factory.setNamespaceAware(true);
    factory.setIgnoringComments(false);
    Element webApp = factory.newDocumentBuilder().parse(ROOT.resolve(DEST).toFile()).getDocumentElement();
    StringBuilder shape = new StringBuilder();
    _shape(webApp, shape);
    // Each # is a comment node: one stands before the added init-param, and one each before the
    // added servlet and mapping at the end.
    assertEquals("web-app("
                 + "servlet(servlet-name:frmservlet servlet-class:" + FSERVLET
                 + " init-param(param-name:testMode param-value:false)"
                 + " # init-param(param-name:ordersRegion param-value:EMEA) load-on-startup:1)"
                 + " servlet(servlet-name:lservlet servlet-class:oracle.forms.servlet.ListenerServlet load-on-startup:1)"
                 + " servlet-mapping(servlet-name:frmservlet url-pattern:/frmservlet*)"
                 + " servlet-mapping(servlet-name:lservlet url-pattern:/lservlet*)"
                 + " # servlet(servlet-name:ordersservlet servlet-class:" + FSERVLET + ")"
                 + " # servlet-mapping(servlet-name:ordersservlet url-pattern:/orders*))",
                 shape.toString());
    // The inserted markers carry S_UPGRADE_COMMENT as their text.
    assertTrue(read(DEST).contains("<!--" + FormsUpgradeItem.S_UPGRADE_COMMENT + "-->"));
  }

  @Test
  void sourceWithoutUserEntriesOrNotWellFormed() throws Exception
  {
    String dest = read(DEST);
    // Only the product servlet, which the destination already has, so nothing is added.
    write(SOURCE, "<web-app><servlet><servlet-name>frmservlet</servlet-name>"
          + "<servlet-class>oracle.forms.servlet.FormsServlet</servlet-class></servlet></web-app>");
    upgrade();
    assertEquals(dest, read(DEST));

    write(SOURCE, "<web-app><servlet></web-app>");
    UpgradeException e = assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems());
    // The message names the source path joined from ROOT.
    assertEquals(message("FORMS_CONFIG_FILE_READ_ERROR", ROOT + "/" + SOURCE), e.getMessage());
  }

  /** Element names, all in the destination namespace, comments as #, leaves with their text. */
  private static void _shape(Element element, StringBuilder out)
  {
    // Any element outside the Java EE namespace fails, so added elements must take the
    // destination's namespace.
    assertEquals(JAVAEE, element.getNamespaceURI(), element.getTagName());
    out.append(element.getTagName());
    // An element with no element descendants is a leaf and prints as name:text, e.g.
    // servlet-name:frmservlet.
    if (element.getElementsByTagNameNS("*", "*").getLength() == 0)
      out.append(':').append(element.getTextContent());
    String sep = "(";
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      // Whitespace between elements is skipped; a leaf's text is already printed through
      // getTextContent.
      if (child.getNodeType() == Node.TEXT_NODE)
        continue;
      // sep is "(" before the first child and " " after it, so children print as name(a b c).
      out.append(sep);
      sep = " ";
      if (child.getNodeType() == Node.COMMENT_NODE)
        out.append('#');
      else
        _shape((Element) child, out);
    }
    // sep still "(" means nothing was opened, so a leaf gets no closing parenthesis.
    if (!sep.equals("("))
      out.append(')');
  }
}
