/*
 * Checks the upgrade of the Apache forms.conf. After a full run, the destination keeps its own
 * lines and gains the source's user alias, exclusion and Include lines, and the included file is
 * copied beside it. A source with only the product alias leaves the destination as it was, and an
 * Include of an absent file makes item creation fail.
 */
package oracle.ias.upgrade.config.forms;

import static oracle.ias.upgrade.config.forms.SampleHomes.*;
import static org.junit.jupiter.api.Assertions.*;

import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormsApacheUpgradeItemTest
{
  private static final String SOURCE = "source_home/forms/server/forms.conf";
  private static final String DEST = "dest_instance/config/OHS/ohs1/moduleconf/forms.conf";

  @BeforeEach
  void setUp() throws Exception
  {
    fresh();
  }

  @Test
  void carriesUserAliasesAndIncludes() throws Exception
  {
    // Read before the run, so the expected text is the untouched destination followed by the added
    // lines.
    String dest = read(DEST);
    upgrade();

    // write() maps /tmp/forms-sample/ to the copy; the alias is moved to dest_home while the
    // Include still names the source file.
    write("expected", dest
          + "# Images of the orders application\n"
          + "AliasMatch ^/forms/orders/(..*) \"/tmp/forms-sample/dest_home/forms/orders/$1\"\n"
          + "WLExcludePathOrMimeType /forms/orders\n"
          + "# Settings of the orders application\n"
          + "Include \"/tmp/forms-sample/source_home/forms/server/orders.conf\"\n");
    assertEquals(read("expected"), read(DEST));
    assertEquals(read("source_home/forms/server/orders.conf"),
                 read("dest_instance/config/OHS/ohs1/moduleconf/orders.conf"));
  }

  @Test
  void productAliasesOnlyOrAMissingInclude() throws Exception
  {
    String dest = read(DEST);
    write(SOURCE, "AliasMatch ^/forms/java/(..*) \"/tmp/forms-sample/source_home/forms/java/$1\"\n");
    upgrade();
    assertEquals(dest, read(DEST));

    write(SOURCE, "Include \"/tmp/forms-sample/source_home/forms/server/missing.conf\"\n");
    // The missing include fails while items are created, before any upgrade runs.
    UpgradeException e = assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems());
    assertEquals(message("FORMS_INVALID_NESTED_CFG_FILE", FormsUtils.sSrcHome + "/forms/server/missing.conf"),
                 e.getMessage());
  }
}
