/*
 * Carries an integer error code with an optional message. errorCode stays 0 when a constructor
 * without a code is used, and the code-only constructor leaves the message null.
 */
package com.belrebex.mapproxy;

public class ProxySocketException extends Exception {
  final static long serialVersionUID = -3387516935468719948L;
  public int errorCode = 0;
  public ProxySocketException() {
    super("Proxy Socket Can NOT be connected or time out for return");
  }
  
  public ProxySocketException(int errCode) {
    errorCode = errCode;
  }

  public ProxySocketException(String strDef) {
    super(strDef);
  }
  

  public ProxySocketException(int errCode, String strDef) {
    super(strDef);
    errorCode = errCode;
  }
}
