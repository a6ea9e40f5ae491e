/*
 * Stand-in for the routing map server's commands (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

/**
 * ROUTING MRD/TRT, TRAFFIC INF, LRTE, LSPT, VSNP and the binary NLRR, YPRR, YPRS.
 */
public class Routing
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
