package oracle.ias.upgrade.config.forms;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * A copy of the sample homes of stubs/sample for the tests. FormsUtils reads
 * the homes once, so all tests share one copy place, set up here before any
 * test touches the plug-in, and each test takes a fresh copy.
 */
class SampleHomes
{
  static final Path SAMPLE = Paths.get("stubs/sample");
  static final Path ROOT;
  static final String APP_CONFIG =
    "dest_domain/config/fmwconfig/servers/WLS_FORMS/applications/formsapp_11.1.1/config/";

  static
  {
    try
    {
      ROOT = Files.createTempDirectory("forms-sample");
      fresh();
      // Loaded from the copy, not from SAMPLE, since only the copy's paths lead into ROOT.
      try (InputStream in = Files.newInputStream(ROOT.resolve("upgrade.properties")))
      {
        System.getProperties().load(in);
      }
    }
    catch (IOException e)
    {
      // A static initializer cannot throw a checked exception, so a failure here stops the class
      // from loading.
      throw new UncheckedIOException(e);
    }
  }

  /** Lays a fresh copy of the sample, its paths rewritten to the copy. */
  static void fresh() throws IOException
  {
    try (Stream<Path> old = Files.walk(ROOT))
    {
      // Deepest paths first, so each directory is empty when deleted; ROOT itself stays because
      // its path is shared.
      old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(ROOT)).forEach(p -> p.toFile().delete());
    }
    try (Stream<Path> files = Files.walk(SAMPLE))
    {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
        write(SAMPLE.relativize(p).toString(), new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
    }
  }

  static String read(String file) throws IOException
  {
    return new String(Files.readAllBytes(ROOT.resolve(file)), StandardCharsets.ISO_8859_1);
  }

  /** Writes file under the copy, /tmp/forms-sample standing for the copy. */
  static void write(String file, String text) throws IOException
  {
    Path p = ROOT.resolve(file);
    Files.createDirectories(p.getParent());
    Files.write(p, text.replace("/tmp/forms-sample/", ROOT + "/").getBytes(StandardCharsets.ISO_8859_1));
  }

  static String message(String key, Object arg)
  {
    return ResourceBundleManager.getPluginsString(key, new Object[] { arg });
  }

  /** The plug-in as the host creates it, with its item list in view. */
  static class Plugin extends FormsConfigUpgrade
  {
    Plugin() throws UpgradeException
    {
      super("Forms", "Oracle Forms");
    }

    List<ConfigUpgradeItem> items()
    {
      // The live list, not a copy, so tests see items added by storeUserConfigItem.
      return m_upgradeItems;
    }
  }

  /** Runs the upgrade as the host does, with the given user files. */
  static Plugin upgrade(String... userFiles) throws UpgradeException
  {
    Plugin plugin = new Plugin();
    plugin.createUpgradeItems();
    for (String file : userFiles)
      plugin.storeUserConfigItem(file);
    plugin.doUpgrade(new UpgradeProgress());
    return plugin;
  }
}
