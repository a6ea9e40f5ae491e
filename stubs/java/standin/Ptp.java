/*
 * Stand-in for the public transport (ptp) map server's commands (part of the stand-in map
 * server, see MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

/**
 * PTP LLS, QBN, LAP and PTP.
 */
public class Ptp
{
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    return null;
  }
}
