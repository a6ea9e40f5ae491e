/*
 * Stand-in for the poi map server's command (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

/**
 * QNB0.
 */
public class Poi
{
  static byte[] dds(String cmd, String request) throws Exception
  {
    return null;
  }
}
