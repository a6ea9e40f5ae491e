/*
 * ON is true only if system property DEBUG equals "true", ignoring case.
 */
package com.belrebex.mapproxy;

public class Debug
{
  public static boolean ON = false;

  static
  {
		try
		{
    	ON = "true".equalsIgnoreCase(System.getProperty("DEBUG"));
		}
		catch (Exception e) 	
    {
			e.printStackTrace();
		}
  }
}
