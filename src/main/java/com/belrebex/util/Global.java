package com.belrebex.util;

import com.belrebex.mapproxy.Debug;

/**
 * The library's log. Level 1 is errors, written always to standard error; level 3 and above is
 * debug output, written to standard output only when Debug.ON (-DDEBUG=true). The forms without
 * a level are debug output.
 */
public class Global
{
  public static final int ERROR = 1;
  public static final int DEBUG = 3;

  public static void P(int level, String msg)
  {
    if (level <= ERROR)
      System.err.println(msg);
    else if (Debug.ON)
      System.out.println(msg);
  }

  public static void P(String msg)
  {
    P(DEBUG, msg);
  }

  public static void P(Throwable e)
  {
    if (Debug.ON)
      e.printStackTrace(System.out);
  }

  public static void P(Object o)
  {
    P(DEBUG, String.valueOf(o));
  }
}
