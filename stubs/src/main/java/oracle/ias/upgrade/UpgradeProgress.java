/*
 * Stand-in for the Upgrade Assistant's progress display: prints each
 * configuration file as it is processed and counts them.
 */
package oracle.ias.upgrade;

public class UpgradeProgress
{
  private int mCount = 0;

  public void processingConfigDoc(String name)
  {
    System.out.println("Processing configuration file " + name);
  }

  public void incCurrentCount()
  {
    mCount++;
  }
}
