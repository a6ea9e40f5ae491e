package com.telenav.kernel.status;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stand-in for an outside status base class that can't be had here: an error code and its
 * message, looked up in the code=message table that the subclass's getTableResource() names on
 * the classpath. A code the table lacks keeps an empty message.
 */
public abstract class CommonStatus
{
  private static Hashtable tables = new Hashtable();

  private int error = 0;
  private String message = "";

  public abstract String getTableResource();

  public void setError(int code)
  {
    error = code;
    String msg = table().getProperty(String.valueOf(code));
    message = (msg == null) ? "" : msg;
  }

  public int getError()
  {
    return error;
  }

  public String getMessage()
  {
    return message;
  }

  private Properties table()
  {
    String name = getTableResource();
    synchronized (tables)
    {
      Properties p = (Properties)tables.get(name);
      if (p == null)
      {
        p = new Properties();
        try
        {
          InputStream in = getClass().getResourceAsStream(name);
          if (in != null)
          {
            p.load(in);
            in.close();
          }
        }
        catch (Exception e)
        {
        }
        tables.put(name, p);
      }
      return p;
    }
  }
}
