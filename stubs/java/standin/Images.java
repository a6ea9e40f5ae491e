/*
 * Stand-in for the image map server's commands (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

/**
 * IGIF and IMAGE TILE/MAG/TRAFFIC.
 */
public class Images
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
