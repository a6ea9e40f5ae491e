package com.belrebex.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable that keeps every value stored under a key: put adds the value to the key's Vector.
 */
public class TeleHashtable extends Hashtable
{
  public synchronized Object put(Object key, Object value)
  {
    Vector values = (Vector)super.get(key);
    if (values == null)
    {
      values = new Vector();
      super.put(key, values);
    }
    values.addElement(value);
    return values;
  }

  /** All values stored under the key, or null when there are none. */
  public synchronized Vector getVector(Object key)
  {
    return (Vector)super.get(key);
  }
}
