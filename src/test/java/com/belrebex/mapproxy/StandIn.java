package com.belrebex.mapproxy;

import standin.MapServer;

/**
 * The one helper the tests share: starts the stand-in map server in this JVM, once.
 */
public class StandIn
{
  public static void start()
  {
    try
    {
      MapServer.start();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}
