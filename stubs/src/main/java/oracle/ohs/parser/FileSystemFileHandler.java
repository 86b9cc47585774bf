/*
 * Stand-in for the Oracle HTTP Server config parser: reads and writes the
 * lines of a config file on disk.
 */
package oracle.ohs.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class FileSystemFileHandler
{
  List<String> readLines(String filename) throws IOException
  {
    return Files.readAllLines(Paths.get(filename), StandardCharsets.ISO_8859_1);
  }

  void writeLines(String filename, List<String> lines) throws IOException
  {
    Files.write(Paths.get(filename), lines, StandardCharsets.ISO_8859_1);
  }
}
