/*
 * Checks how the plug-in lists the files it will upgrade from the source home. It is refused when
 * ias.properties says Forms.LaunchSuccess=false or is absent. It lists each file it finds once,
 * with the item class that handles it. A user config file can be added by full path or by bare
 * name. getPatchNum reads the fourth dotted part of a version.
 */
package oracle.ias.upgrade.config.forms;

import static oracle.ias.upgrade.config.forms.SampleHomes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormsConfigUpgradeTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    fresh();
  }

  @Test
  void sourceHomeWithoutFormsConfiguredIsRefused() throws Exception
  {
    // The false flag and the missing ias.properties must give this same message.
    String expected = message("FORMS_NOT_CONF_SRC_HOME", FormsUtils.sSrcHome);
    write("source_home/config/ias.properties", "Forms.LaunchSuccess=false\n");
    assertEquals(expected, assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems()).getMessage());
    Files.delete(ROOT.resolve("source_home/config/ias.properties"));
    assertEquals(expected, assertThrows(UpgradeException.class, () -> new Plugin().createUpgradeItems()).getMessage());
  }

  @Test
  void listsEachFilePresentOnceWithItsItemClass() throws Exception
  {
    // With ftrace.cfg gone it must not be listed, so only files present are taken.
    Files.delete(ROOT.resolve("source_home/forms/server/ftrace.cfg"));
    Plugin plugin = new Plugin();
    plugin.createUpgradeItems();

    Map<String, String> items = new LinkedHashMap<String, String>();
    for (ConfigUpgradeItem item : plugin.items())
      assertNull(items.put(item.getName(), item.getClass().getSimpleName()), item.getName());
    Map<String, String> expected = new LinkedHashMap<String, String>();
    expected.put("orders.conf", "FormsUpgradeItem");
    expected.put("forms.conf", "FormsApacheUpgradeItem");
    expected.put("web.xml", "FormsXMLUpgradeItem");
    expected.put("orders.env", "FormsUpgradeItem");
    expected.put("orders.htm", "FormsUpgradeItem");
    expected.put("formsweb.cfg", "FormsWebUpgradeItem");
    expected.put("default.env", "FormsUpgradeItem");
    expected.put("Registry.dat", "FormsUpgradeItem");
    expected.put("converter.properties", "FormsUpgradeItem");
    expected.put("search_replace.properties", "FormsUpgradeItem");
    expected.put("jvmcontrollers.cfg", "FormsWebUpgradeItem");
    assertEquals(expected, items);
  }

  @Test
  void storesAUserConfigItemOnce() throws Exception
  {
    Plugin plugin = new Plugin();
    plugin.createUpgradeItems();
    int count = plugin.items().size();

    // The full path and the bare name are the same file: both calls return true, yet the count
    // below rises by one, so a repeat is not added again; an absent file gives false.
    assertTrue(plugin.storeUserConfigItem(ROOT.resolve("source_home/forms/server/myforms.cfg").toString()));
    assertTrue(plugin.storeUserConfigItem("myforms.cfg"));
    assertFalse(plugin.storeUserConfigItem("missing.cfg"));
    assertEquals(count + 1, plugin.items().size());
    ConfigUpgradeItem added = plugin.items().get(count);
    // The spec is rebuilt from FormsUtils.sSrcHome, not kept as the path passed in.
    assertEquals(FormsUtils.sSrcHome + "/forms/server/myforms.cfg", added.getSpec());
    assertTrue(added instanceof FormsWebUpgradeItem);
  }

  @Test
  void patchNumberIsTheFourthPartOfTheVersion()
  {
    // "10.1.2.3.0" splits into 10, 1, 2, 3, 0 and gives 3; "10.1.2" has no fourth part and gives
    // 0.
    assertEquals(3, FormsUtils.getPatchNum("10.1.2.3.0"));
    assertEquals(1, FormsUtils.getPatchNum("9.0.4.1.0"));
    assertEquals(0, FormsUtils.getPatchNum("10.1.2"));
  }
}
