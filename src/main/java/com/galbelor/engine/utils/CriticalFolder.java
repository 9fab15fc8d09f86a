package com.galbelor.engine.utils;

import java.io.File;
import java.util.StringTokenizer;

public class CriticalFolder
{
  /**
   * Holds the path being tested; each check overwrites it with its canonical form, so later checks
   * and log messages see the resolved path.
   */
  String path;

  public CriticalFolder(String path)
  {
    this.path = path;
  }

  /**
   * True when the path is a filesystem root, a java.library.path entry or the user home; each
   * check resolves path to canonical first and stores it.
   */
  public boolean isCriticalFolder()
  {
    // The checks short-circuit in order root, library, home, so the first match ends the test and
    // skips the rest.
    if (isRootFolder() || isLibraryFolder() || isHomeFolder())
      return true;
    return false;
  }

  public boolean isRootFolder()
  {
    try
    {
      File f = new File(this.path);
      // Canonicalizing resolves relative segments and links, so an entry like "/tmp/.." becomes
      // "/" and matches the root.
      this.path = f.getCanonicalPath();

      File[] roots = File.listRoots();

      for (int i = 0; i < roots.length; i++)
      {
        // Both the absolute and raw root forms are compared without regard to case, so a root such
        // as "C:\" matches "c:\".
        if (roots[i].getAbsolutePath().equalsIgnoreCase(this.path))
        {
          Log.log(Log.out, "Critical folder safety test:  Path entered matches root folder: " + this.path);
          return true;
        }
        if (roots[i].getPath().equalsIgnoreCase(this.path))
        {
          Log.log(Log.out, "Critical folder safety test:  Path entered matches root folder: " + this.path);
          return true;
        }

      }


    }
    catch (Exception e)
    {
      Log.debug(e);
      // Any failure counts as a match; path may still hold the original text if canonicalization
      // was what threw.
      Log.log(Log.out, "Error occurred during critical folder safety test for root folders.  For safety reasons, an alert is being generated.  Path entered: " + this.path);
      return true;
    }
    return false;

  }
  
  public boolean isLibraryFolder()
  {
    try
    {
      File f = new File(this.path);
      this.path = f.getCanonicalPath();

      String libraryPath = System.getProperty("java.library.path");
      
      // The property is split on the platform separator, so "/usr/lib:/lib" yields two entries.
      StringTokenizer st = new StringTokenizer(libraryPath, System.getProperty("path.separator"));
      
      while (st.hasMoreTokens())
      {
        String libFolder = st.nextToken();
        // Each entry is canonicalized before comparing, so a symlinked library entry still
        // matches; an entry that throws here makes the whole check return true.
        libFolder = new File(libFolder).getCanonicalPath();
        
        if (libFolder.equalsIgnoreCase(this.path))
        {
        Log.log(Log.out, "Critical folder safety test:  Path entered matches library folder: " + this.path);
        return true;
        }
        
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
      Log.log(Log.out, "Error occurred during critical folder safety test for system library paths.  For safety reasons, an alert is being generated.  Path entered: " + this.path);
      return true;
    }
    return false;

  }
  
  public boolean isHomeFolder()
  {
    try
    {
      File f = new File(this.path);
      this.path = f.getCanonicalPath();

      String userHome  = System.getProperty("user.home");
      File userHomeFile = new File(userHome);
      // Home is canonicalized too, so both sides of the comparison are in resolved form.
      userHome = userHomeFile.getCanonicalPath();

      if (userHome.equalsIgnoreCase(this.path))
      {
        Log.log(Log.out, "Critical folder safety test:  Path entered matches user home folder: " + this.path);
        return true;
      }
      else
        return false;
      
    }
    catch (Exception e)
    {
      Log.debug(e);
      Log.log(Log.out, "Error occurred during critical folder safety test for user home directory.  For safety reasons, an alert is being generated.  Path entered: " + this.path);
      // An error is reported as a match, like the other two checks.
      return true;
    }
 
  }
}
