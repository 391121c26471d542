/*
 * Maps a classpath entry to one file under a refcache directory in the netbeans.user directory,
 * and keeps loaded PkgRootMetadata in a static map keyed by the same flattened name. Lookups check
 * memory first, then disk; saves update both; releasing memory leaves the files in place for later
 * reloads.
 */
package com.sun.forte4j.lwp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Cache {
  private static final File cacheRoot;
  private static final HashMap pkgs = new HashMap();
  static {
    cacheRoot = new File(new StringBuffer().append(System.getProperty("netbeans.user"))
			 .append(File.separatorChar).append("refcache")
			 .toString());
    // The directory is created once, when the class loads, if it is not already there.
    if (!cacheRoot.exists()) cacheRoot.mkdirs();
  }

  private static String getCacheNameForPath(File cp) throws IOException {
    String newPath;
    // Canonical separators and drive colons become '_' so the whole path is one file name, e.g.
    // C:\src becomes C__src.
    newPath = cp.getCanonicalPath().replace(File.separatorChar, '_');
    newPath = newPath.replace(':', '_');
    return newPath;
  }
  /**
   * Returns null when neither the map nor the disk has an entry, or when an exception is thrown
   * before a value is found; a file loaded from disk is kept in the map.
   */
  public static PkgRootMetadata getCPMetaData(File cp) {
      PkgRootMetadata ret = null;
      try {
          String path = null;
          if ((ret = (PkgRootMetadata)pkgs.get((path = getCacheNameForPath(cp)))) != null)
              return ret;
          File cache = new File(cacheRoot, path);
          if (cache.exists()) {
              ret = new PkgRootMetadata(cache);
              pkgs.put(path, ret);
              return ret;
          } else
              return null;
      } catch (Exception e) {
          e.printStackTrace();
      }
      return ret;
  }

  public static void saveCPMetadata(File cp, PkgRootMetadata result) {
      try {
          String path = null;
          // The map is updated before the write, so the in-memory entry stays even if writing the
          // file fails.
          pkgs.put((path = getCacheNameForPath(cp)), result);
          File cache = new File(cacheRoot, path);
          result.save(new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cache))));
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  public static void releaseCacheMemory() {
      pkgs.clear();
  }
}
