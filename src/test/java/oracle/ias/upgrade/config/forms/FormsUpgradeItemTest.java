/*
 * Checks the upgrade of the plain Forms files. The destination default.env keeps its lines, with
 * FORMS_PATH and CLASSPATH extended by source entries moved to dest_home, and gains the user's
 * variables after the upgrade comment. The user's orders.env is built on the same destination
 * base. Other files replace the destination copy, with the old one kept as .preUpgrade. The
 * converter and search_replace properties are instead written beside the destination under a name
 * ending .10.1.2.0.2, leaving the destination file as it was.
 */
package oracle.ias.upgrade.config.forms;

import static oracle.ias.upgrade.config.forms.SampleHomes.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormsUpgradeItemTest
{
  /**
   * The upgrade comment on a line of its own, as it precedes each added block in the expected
   * texts.
   */
  private static final String COMMENT = FormsUpgradeItem.S_UPGRADE_COMMENT + "\n";

  @BeforeEach
  void setUp() throws Exception
  {
    fresh();
  }

  @Test
  void mergesDefaultEnvAndUserEnv() throws Exception
  {
    String destEnv = read(APP_CONFIG + "default.env");
    upgrade();

    // d is the destination home as written in the expected text; write() maps it to the copy.
    String d = "/tmp/forms-sample/dest_home";
    write("expected", "# default.env of the 11g instance\n"
          + "ORACLE_HOME=" + d + "\n"
          + "ORACLE_INSTANCE=/tmp/forms-sample/dest_instance\n"
          + "FORMS_PATH=" + d + "/forms:" + d + "/forms/orders\n"
          + "CLASSPATH=" + d + "/forms/j2ee/frmsrv.jar:" + d + "/jlib/ldapjclnt11.jar:" + d + "/forms/orders/orders.jar\n"
          + "FORMS_RESTRICT_ENTER_QUERY=FALSE\n\n" + COMMENT + "ORDERS_REGION=EMEA\n\n");
    assertEquals(read("expected"), read(APP_CONFIG + "default.env"));
    // The destination file as it was before the run must survive as default.env.preUpgrade.
    assertEquals(destEnv, read(APP_CONFIG + "default.env.preUpgrade"));

    String userEnv = read(APP_CONFIG + "orders.env");
    assertTrue(userEnv.startsWith("# default.env of the 11g instance\n"), userEnv);
    // userEnv is read back, not passed through write(), so the expected paths are built from ROOT
    // itself.
    assertTrue(userEnv.contains("\nFORMS_PATH=" + ROOT + "/dest_home/forms:" + ROOT + "/dest_home/forms/orders\n"), userEnv);
    // orders.env keeps the user's TRUE, where the merged default.env has FALSE.
    assertTrue(userEnv.contains("\nFORMS_RESTRICT_ENTER_QUERY=TRUE\n"), userEnv);
    assertTrue(userEnv.endsWith(COMMENT + "ORDERS_MODE=production\n\n"), userEnv);
  }

  @Test
  void copiesTheOtherFiles() throws Exception
  {
    String registry = APP_CONFIG + "forms/registry/oracle/forms/registry/Registry.dat";
    String server = "dest_instance/config/FormsComponent/forms/server/";
    String forms = "dest_instance/config/FormsComponent/forms/";
    String oldRegistry = read(registry);
    String oldTrace = read(server + "ftrace.cfg");
    String oldConverter = read(forms + "converter.properties");
    upgrade();

    assertEquals(read("source_home/forms/java/oracle/forms/registry/Registry.dat"), read(registry));
    assertEquals(oldRegistry, read(registry + ".preUpgrade"));
    assertEquals(read("source_home/forms/server/ftrace.cfg"), read(server + "ftrace.cfg"));
    assertEquals(oldTrace, read(server + "ftrace.cfg.preUpgrade"));
    assertEquals(read("source_home/forms/converter.properties"), read(forms + "converter.properties.10.1.2.0.2"));
    // converter.properties itself is left as it was; the source version sits only in the suffixed
    // copy.
    assertEquals(oldConverter, read(forms + "converter.properties"));
    assertEquals(read("source_home/forms/search_replace.properties"),
                 read(forms + "search_replace.properties.10.1.2.0.2"));
    // orders.htm has no earlier destination copy, so only its content is compared.
    assertEquals(read("source_home/forms/server/orders.htm"), read(server + "orders.htm"));
  }
}
