/*
 * Detects another running instance through an old marker file and an OS file lock in the temp
 * directory.
 */
package sb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class LockChecker
{
  /**
   * Static, so the lock stays referenced while the process runs.
   */
  public static FileLock lck;

  public static boolean isInstanceRunning()
  {
    if (isLegacyInstanceRunning()) return true;

    String tempDir = System.getProperty("java.io.tmpdir");
    File lockFile = new File(tempDir, "selnovik.lock");

    try
    {
      lck = (new FileOutputStream(lockFile)).getChannel().tryLock();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    if (lck != null) lockFile.deleteOnExit();

    return lck == null;
  }

  private static boolean isLegacyInstanceRunning()
  {
    String tempDir = System.getProperty("java.io.tmpdir");
    File lockFile = new File(tempDir, "lock.tmp");

    // Reports an instance as running only when the old marker exists and cannot be deleted.
    return lockFile.exists() && !lockFile.delete();
  }
}
