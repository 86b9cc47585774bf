/*
 * Checks the upgrade of formsweb.cfg and jvmcontrollers.cfg. Destination sections keep their lines
 * and gain the source's extra parameters after the upgrade comment. User sections from the source
 * are appended, with their paths moved to dest_home. A user cfg passed to the upgrade is written
 * beside formsweb.cfg and leaves formsweb.cfg without its sections. A missing nested file, or a
 * section header without its closing bracket, stops item creation with a read failure whose cause
 * names the problem.
 */
package oracle.ias.upgrade.config.forms;

import static oracle.ias.upgrade.config.forms.SampleHomes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormsWebUpgradeItemTest
{
  private static final String COMMENT = FormsUpgradeItem.S_UPGRADE_COMMENT + "\n";
  private static final String SOURCE = "source_home/forms/server/formsweb.cfg";
  private static final String JVM = "dest_instance/config/FRComponent/frcommon/tools/jvm/jvmcontrollers.cfg";

  @BeforeEach
  void setUp() throws Exception
  {
    fresh();
  }

  @Test
  void mergesFormsWebCfgSections() throws Exception
  {
    String dest = read(APP_CONFIG + "formsweb.cfg");
    upgrade();
    String cfg = read(APP_CONFIG + "formsweb.cfg");

    // The destination's [default] and [sepwin] come first, each ended by the upgrade comment and
    // the parameter only the source has.
    assertTrue(cfg.startsWith("# formsweb.cfg of the 11g instance\n[default]\n"
                              + "baseHTML=base.htm\nbaseHTMLjpi=basejpi.htm\nenvFile=default.env\nform=start.fmx\n"
                              + "pageTitle=Oracle Fusion Middleware Forms Services\n"
                              + "otherparams=buffer_records=%buffer% array=%array% usesdi=yes\nwidth=1000\n\n\n"
                              + COMMENT + "ordersTimeout=30\n\n[sepwin]\nseparateFrame=True\n\n"
                              + COMMENT + "ordersWindow=main\n\n"), cfg);
    // The appended user sections are headed by a line naming the source home.
    assertTrue(cfg.contains("# User Application sections from Source OracleHome:-> " + FormsUtils.sSrcHome), cfg);
    String section = "\n[orders]\n" + COMMENT;
    // user is everything after the [orders] header and its comment, i.e. its parameters; the set
    // comparison ignores their order.
    String user = cfg.substring(cfg.indexOf(section) + section.length());
    assertEquals(Set.of("form=" + ROOT + "/dest_home/forms/orders/orders.fmx", "envFile=orders.env",
                        "baseHTML=orders.htm", "workingDirectory=" + ROOT + "/dest_home/forms/orders"),
                 Set.of(user.trim().split("\n")));
    assertEquals(dest, read(APP_CONFIG + "formsweb.cfg.preUpgrade"));
  }

  @Test
  void writesAUserCfgBesideFormsWebCfg() throws Exception
  {
    // The user file goes through storeUserConfigItem before doUpgrade, as the host would pass it.
    upgrade("myforms.cfg");

    String cfg = read(APP_CONFIG + "myforms.cfg");
    assertTrue(cfg.startsWith("# formsweb.cfg of the 11g instance\n[default]\n"), cfg);
    assertTrue(cfg.endsWith("\n[ordersadmin]\n" + COMMENT + "form=admin.fmx\n\n"), cfg);
    // [ordersadmin] appears only in the source's myforms.cfg, so it must land in myforms.cfg
    // alone.
    assertFalse(read(APP_CONFIG + "formsweb.cfg").contains("[ordersadmin]"));
  }

  @Test
  void mergesJvmControllersCfg() throws Exception
  {
    String dest = read(JVM);
    upgrade();

    String cfg = read(JVM);
    String head = "# jvmcontrollers.cfg of the 11g instance\n[Default]\njvmoptions=-Xms512m -Xmx1024m\n"
                  + "classpath=" + ROOT + "/dest_home/forms/j2ee/frmsrv.jar:" + ROOT + "/dest_home/forms/orders/orders.jar\n\n"
                  + COMMENT;
    assertTrue(cfg.startsWith(head), cfg);
    // added runs from the end of head to the first blank line, i.e. the parameters added to
    // [Default], compared as a set: here logdir and maxsessions.
    String added = cfg.substring(head.length(), cfg.indexOf("\n\n", head.length()));
    assertEquals(Set.of("logdir=" + ROOT + "/dest_home/forms/log", "maxsessions=50"), Set.of(added.split("\n")));
    assertEquals(dest, read(JVM + ".preUpgrade"));
  }

  @Test
  void missingNestedFileOrUnclosedSectionStops() throws Exception
  {
    String spec = FormsUtils.sSrcHome + "/forms/server/formsweb.cfg";
    // envFile names orders.env's sibling missing.env, which the source does not have.
    write(SOURCE, "[default]\nform=start.fmx\n[orders]\nenvFile=missing.env\n");
    UpgradeException e = assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems());
    assertEquals(message("FORMS_SOURCE_FILE_READ_FAILURE", spec), e.getMessage());
    // The outer message names formsweb.cfg; the cause names the missing file as written in the
    // cfg.
    assertEquals(message("FORMS_INVALID_NESTED_CFG_FILE", "missing.env"), e.getCause().getMessage());

    // "[orders" on the third line lacks its closing bracket, so the cause reports spec:3.
    write(SOURCE, "[default]\nform=start.fmx\n[orders\n");
    e = assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems());
    assertEquals(message("FORMS_SOURCE_FILE_READ_FAILURE", spec), e.getMessage());
    assertEquals(message("FORMS_WEB_CFG_INVALID_SECTION", spec + ":3"), e.getCause().getMessage());
  }
}
