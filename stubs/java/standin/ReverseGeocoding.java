/*
 * Stand-in for the rgc map server's commands (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

/**
 * REVGC RGC/BRG/NBX and PIN2.
 */
public class ReverseGeocoding
{
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    return null;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    return null;
  }
}
