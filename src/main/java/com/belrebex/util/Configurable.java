package com.belrebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of one name, read as key=value lines: from the file of that name in the working
 * directory if there is one, else from the classpath resource "/" + name. The constructor throws
 * when neither can be read.
 */
public class Configurable
{
  private Properties m_props = new Properties();

  public Configurable(String name) throws IOException
  {
    InputStream in = null;
    File file = new File(name);
    if (file.isFile())
      in = new FileInputStream(file);
    else
      in = Configurable.class.getResourceAsStream("/" + name);
    if (in == null)
      throw new IOException("settings " + name + " not found");
    try
    {
      m_props.load(in);
    }
    finally
    {
      in.close();
    }
  }

  /** The value of the key, or null when it is absent. */
  public String getProperty(String key)
  {
    return m_props.getProperty(key);
  }
}
