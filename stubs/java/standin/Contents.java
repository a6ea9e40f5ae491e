/*
 * Stand-in for the contents and vectormap map servers' commands (part of the stand-in map
 * server, see MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

/**
 * CONTENT SRC and VECMAP VEC.
 */
public class Contents
{
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    return null;
  }
}
