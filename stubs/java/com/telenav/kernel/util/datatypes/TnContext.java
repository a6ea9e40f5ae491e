package com.telenav.kernel.util.datatypes;

import java.util.Enumeration;
import java.util.Vector;
import java.util.Hashtable;

/**
 * Stand-in for an outside context class that can't be had here: named string properties of a
 * request. Only the members the library calls. Properties keep the order they were added in.
 */
public class TnContext
{
  private Hashtable props = new Hashtable();
  private Vector keys = new Vector();

  /** Adds or replaces a property; a null value removes it. */
  public void addProperty(String key, String value)
  {
    if (value == null)
    {
      props.remove(key);
      keys.remove(key);
      return;
    }
    if (!props.containsKey(key))
      keys.addElement(key);
    props.put(key, value);
  }

  /** The value, or null when absent. */
  public String getProperty(String key)
  {
    return (String)props.get(key);
  }

  /** The properties as k=v pairs joined by ";"; "" when there are none, never null. */
  public String toContextString()
  {
    StringBuffer sb = new StringBuffer();
    for (Enumeration e = keys.elements(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();
      if (sb.length() > 0)
        sb.append(';');
      sb.append(key).append('=').append(props.get(key));
    }
    return sb.toString();
  }
}
