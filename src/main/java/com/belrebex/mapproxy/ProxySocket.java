/*
 * Sends requests over TCP sockets to backend servers picked by service name from a ServerSet, and
 * returns the reply as bytes, as a string, or, for image requests, as image bytes plus optional
 * lat/lon bounds parsed from a text header. Construction reads the retry count, timed-socket flag
 * and connect timeout from the ServerSet, so those settings must exist before any request is made.
 * The per-service wrappers look up their Server and hand off to one of two retrying loops. Each
 * attempt in those loops opens a new connection, writes the request, reads the reply and closes
 * everything. Static helpers convert between strings and ISO-8859-1 or UTF-8 bytes.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.Server;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.Socket;

public class ProxySocket {

   private static final long serialVersionUID = 45711978565239L;
    public static final String DEFAULT_RELEASE_REGION = "US";
    public static final String RELEASE_REGION_CN = "CN";

    public static final String DEFAULT_CN_TN_VERSION = "50";
    
    public static final String CN_TN_VERSION30 = "30";

  /**
   * This is only a starting value; initConfig always replaces it with the ServerSet's
   * socketCreateTimeout setting.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 2000;
  
  /**
   * Used as the input buffer size in the image path and as the cap on each body read chunk there;
   * ddsRequest uses its own 10000-byte buffer.
   */
  private static final int BUFFERSIZE = 10240;


  private boolean m_bUseTimedSocket = false;
  private int m_nSocketCreateTimeout = DEFAULT_SOCKET_TIMEOUT;
  /**
   * Counts full connect-write-read attempts per request, not just connects. With 0 or less no
   * attempt runs and the request fails at once.
   */
  private int m_nMaxConnectAttempts = 2;
  private ServerSet serverSet = null;


  /**
   * Uses the default server set of the default MapProxyConfig, so that configuration must already
   * be loadable.
   */
  public ProxySocket() {
    this.serverSet = MapProxyConfig.getDefaultInstance().getDefaultServerSet();
    initConfig();
  }

  public ProxySocket(ServerSet serverSet) {
    this.serverSet = serverSet;
    initConfig();
  }

  private void initConfig(){
    // Any value other than "true" in any case, including a missing setting, selects a plain
    // Socket.
    m_bUseTimedSocket = "true".equalsIgnoreCase(serverSet.getServerSetSetting("useTimedSocket"));
    // Integer.parseInt throws NumberFormatException for a missing or non-numeric setting, so
    // construction fails if either numeric setting is absent.
    m_nSocketCreateTimeout = Integer.parseInt(serverSet.getServerSetSetting("socketCreateTimeout"));
    m_nMaxConnectAttempts = Integer.parseInt(serverSet.getServerSetSetting("retryAttempts"));  
  }

  /**
   * Characters outside ISO-8859-1 become '?' in the encode step, so "é€" comes back as "é?". Null
   * input returns null.
   */
  public static String convertUtfToIso(String strIn) throws IOException {
    String strOut;

    try {
      if (strIn == null)
        return null;
      byte[] asciiStringBytes = strIn.getBytes("ISO-8859-1");
      strOut = new String(asciiStringBytes, "ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IOException(e.getMessage());
    }

    return strOut;
  }
  
  /**
   * Same mapping as convertUtfToIso but returns the bytes, one per character. Unlike that method,
   * there is no null check here.
   */
  public static byte[] convertUtfToIsoByte(String str) throws IOException {

    try {

      return str.getBytes("ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Decodes each byte as one character from 0 to 255. The UTF-8 encode and decode that follow
   * return that same text.
   */
  public static String convertIsoToUtf(byte[] strIn) throws IOException {

    try {

      return new String(new String(strIn, "ISO-8859-1").getBytes("UTF-8"), "UTF-8");

    } catch (java.io.UnsupportedEncodingException e) {
      throw new IOException(e.getMessage());
    }

  }

  /**
   * Bytes 0x00 to 0x7F pass through unchanged, while each byte 0x80 to 0xFF becomes two UTF-8
   * bytes, for example 0xE9 becomes C3 A9.
   */
  public static byte[] convertIsoToUtfByte(byte[] strIn) throws IOException {
    try {

      return (new String(strIn, "ISO-8859-1")).getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IOException(e.getMessage());
    }
  }



  /**
   * Looks up the "geocoding" server and fails with MAPPROXY_CONFIG_MISS if the ServerSet has none.
   * The configured timeout is narrowed to int and used as the socket read timeout.
   */
  public String ddsGeoCodingRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("geocoding");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "geocoding server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsDirectionRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("routing");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "routing server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsImageRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("image");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "image server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsRgcRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("rgc");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "rgc server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsContentsRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("contents");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "contents server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsPoiQueryRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("poi");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "poi server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public String ddsVectorMapRequest(String request) throws ProxySocketException {
    Server srv = serverSet.getServer("vectormap");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "vector map server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  /**
   * The byte[] overloads send the request bytes unchanged and return the raw reply bytes, with no
   * charset conversion on either side.
   */
  public byte[] ddsGeoCodingRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("geocoding");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "geocoding server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsDirectionRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("routing");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "routing server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsImageRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("image");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "image server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsRgcRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("rgc");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "rgc server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsContentsRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("contents");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "contents server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsPoiQueryRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("poi");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "poi server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  public byte[] ddsVectorMapRequest(byte[] request) throws ProxySocketException {
    Server srv = serverSet.getServer("vectormap");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "vector map server not specified.  Check MapProxyConfig.xml");

    return ddsRequest(request, srv.hostname, srv.port, (int)srv.timeout);
  }

  /**
   * Encodes the request as ISO-8859-1 and decodes the reply one character per byte. An encoding
   * IOException becomes MAPPROXY_EXCEPTION, while a ProxySocketException from the byte path passes
   * through with its own code.
   */
  private String ddsRequest(String request, String host, int port, int timeout) throws ProxySocketException {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      OutputStreamWriter osw = new OutputStreamWriter(baos, "ISO-8859-1");
      osw.write(request);
      osw.flush();
      // The bytes are taken after flush, because the writer may still hold characters before that.
      byte[] req = baos.toByteArray();
      osw.close();
      baos.close();
      String respStr = new String(ddsRequest(req, host, port, timeout), "ISO-8859-1");

      return new String(respStr.getBytes("UTF-8"), "UTF-8");
    }catch (IOException ioE) {
      throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioE.getMessage());
    }
  }
  /**
   * Tries up to m_nMaxConnectAttempts times, resending the whole request on each try. The first
   * complete reply is returned, and if every attempt fails the last recorded error code is thrown.
   */
  private byte[] ddsRequest(byte[] request, String host, int port, int timeout) throws ProxySocketException {
    Global.P(3, "ProxySocket connecting to " + host + ":" + port);
    Socket s = null;
    OutputStream os = null;
    BufferedInputStream bis = null;
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    int tryCount = 0;
    int errorCode = MapproxyError.CANNOT_CONNECT;

    while(tryCount < m_nMaxConnectAttempts){
      try {
        // discard any partial response left by a failed attempt
        oStream.reset();
        // TimedSocket is given the configured connect timeout, while a plain Socket waits for the
        // operating system's connect limit.
        if(m_bUseTimedSocket) s = TimedSocket.getSocket(host, port, m_nSocketCreateTimeout);
        else s = new Socket(host, port);
        // The read timeout applies to each read call, not to the whole reply.
        s.setSoTimeout(timeout);
        os  = s.getOutputStream();
        bis = new BufferedInputStream(s.getInputStream());
        os.write(request);
        os.flush();
        byte[] buffer = new byte[10000];
        int count = 0;
        // Reads until end of stream, so the server must close the connection to end a reply. A
        // read timeout partway through sends control to the retry path, and the next attempt's
        // reset discards the partial data.
        while ( (count = bis.read(buffer)) > 0){
          oStream.write(buffer, 0, count);
        }
        return oStream.toByteArray();
      }catch(InterruptedIOException iioE) {
        // A read or connect timeout ends up here, because SocketTimeoutException is an
        // InterruptedIOException. This is the only place errorCode changes, so once any attempt
        // times out, 402 is reported even if later attempts fail differently.
        errorCode = 402;
        tryCount++;
      }catch(java.net.ConnectException ce) {
        Global.P(ce);
        Global.P(1, "myProxySocket can not be created=> " + ce);
        tryCount++;
      }catch(java.net.SocketException se) {
        Global.P(se);
        Global.P(1, "myProxySocket can not be connected=> " + se);
        tryCount++;
      }catch(java.io.IOException ioe) {
        Global.P(ioe);
        Global.P(1, "myProxySocket Other IOException => " + ioe);
        tryCount++;
      }catch(Exception exp) {
        Global.P(exp);
        Global.P(1, "myProxySocket UNKNOWN EXCEPTION=> " + exp);
        tryCount++;
      }finally{
        try{ if(os != null) os.close();} catch(Exception exp1){}
        try{ if(bis != null) bis.close();} catch(Exception exp1){}
        try{ if(s != null) s.close();} catch(Exception exp1){}
        os  = null;
        bis = null;
        s   = null;
      }
    }
    // Reached only after all attempts fail, or at once when the attempt count is 0 or less.
    throw new ProxySocketException(errorCode);

  }
  /**
   * Uses the configured "image" server and returns only the image bytes, dropping any parsed
   * bounds.
   */
  public ByteArrayOutputStream ddsImageServerRequest(String request, String fileName) throws MalformedURLException,
      ProxySocketException, IOException, Exception {
    Server srv = serverSet.getServer("image");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "image map server not specified.  Check MapProxyConfig.xml");
    
    return ddsImageServerRequest(request, fileName, srv.hostname, srv.port, (int)srv.timeout);
  }
  
  /**
   * Same exchange as ddsImageServerRequest, but returns the whole ImageInfo, so callers also get
   * the lat/lon bounds when the header carries them.
   */
  public ImageInfo ddsImageServerBoundRequest(String request, String fileName) throws MalformedURLException,
      ProxySocketException, IOException, Exception {
    Server srv = serverSet.getServer("image");
    if (null == srv) throw new ProxySocketException(MapproxyError.MAPPROXY_CONFIG_MISS, "image map server not specified.  Check MapProxyConfig.xml");
    return ddsImageServerRequestInternal(request, fileName, srv.hostname, srv.port, (int)srv.timeout);
  }

  public ByteArrayOutputStream ddsImageServerRequest(String request, String fileName, String host, int port, int timeout)
      throws MalformedURLException, ProxySocketException, IOException, Exception {
    return ddsImageServerRequestInternal(request, fileName, host, port, timeout).bs;
  }
  
  /**
   * Each attempt parses the header from a single first read, copies the declared number of image
   * bytes, and saves them to fileName when one is given. Failures retry, and after the last
   * attempt the most recent exception is rethrown.
   */
  private ImageInfo ddsImageServerRequestInternal(String request, String fileName, String host, int port, int timeout)
  throws MalformedURLException, ProxySocketException, IOException, Exception {
    Socket s = null;
    OutputStreamWriter osw = null;
    BufferedInputStream bis = null;
    Exception ex = null;
    ImageInfo rtn = new ImageInfo();
    Global.P(3, "ProxySocket connecting to " + host + ":" + port);
    Global.P(3, "ProxySocket::Request >>>>"+ request);
    int tryCount = 0;

    while (tryCount < m_nMaxConnectAttempts){
      try {
        if(m_bUseTimedSocket) s = TimedSocket.getSocket(host, port, m_nSocketCreateTimeout);
        else s = new Socket(host, port);
        s.setSoTimeout(timeout);
        osw = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
        osw.write(request);
        osw.flush();
        // The header must arrive within the single read of at most 256 bytes below. Anything past
        // that read is treated as image body.
        bis = new BufferedInputStream(s.getInputStream(), BUFFERSIZE);
        int ipos = -1;
        int bufLength = 256;
        byte[] buffer = new byte[bufLength];
        int bufCount = bis.read(buffer, 0, bufLength);
        // header: "S=OK" followed by '%'-separated fields, ending with the image length,
        // then "GIF=", "PNG=" or "JPG=" and the image bytes
        String full = new String(buffer, 0, bufCount);
        // The image tag is searched in the order GIF, PNG, then JPG, and the first one found marks
        // the end of the header.
        ipos = full.indexOf("S=OK");
        int ipos2 = full.indexOf("GIF=");
        if (-1 == ipos2) {
          ipos2 = full.indexOf("PNG=");
        }
        if (-1 == ipos2) {
          ipos2 = full.indexOf("JPG=");
        }
        String strB_IMG = "\n=============================================================================";
        Global.P(3, strB_IMG);
        strB_IMG = "IMAGE INFO";
        Global.P(3, strB_IMG);
        strB_IMG = "=============================================================================\n";
        Global.P(3, strB_IMG);
        Global.P(3, "Map Image Resp => " + (-1 != ipos2 ? "IMAGE RETURNED" : "NO IMAGE RETURNED"));
        // With no "S=OK" or no image tag, the ImageInfo is returned without image bytes or bounds
        // set here, and there is no retry.
        if (ipos < 0 || ipos2 < 0) return rtn;
        String imgData = full.substring(ipos + 4, ipos2);
        // Bounds are optional. When a marker is present, the two strings from
        // ProxyUtility.parsePair become lat and lon, and a non-numeric value throws, which sends
        // control to the retry path.
        if (imgData.indexOf("%LLMIN=") >= 0){
          String[] minLatLon = ProxyUtility.parsePair(imgData, "%LLMIN=", "%|");
          rtn.latMin = Double.valueOf(minLatLon[0]);
          rtn.lonMin = Double.valueOf(minLatLon[1]);
        }
        if (imgData.indexOf("%LLMAX=") >= 0){
          String[] maxLatLon = ProxyUtility.parsePair(imgData, "%LLMAX=", "%|");
          rtn.latMax = Double.valueOf(maxLatLon[0]);
          rtn.lonMax = Double.valueOf(maxLatLon[1]);
        }
        // Takes the length from the text after the last '%' of the header. For example, with
        // "S=OK%1200PNG=" at the start, imgData is "%1200" and the length is 1200.
        int imgLength = Integer.parseInt(imgData.substring(imgData.lastIndexOf("%", ipos2) +1));
        Global.P(3, "Image Resp=" + imgData + "  imgLength " + imgLength);
        if (imgLength < 0) {
          throw new IOException("Invalid image length: " + imgLength);
        }
        // The image starts just past the four-character tag. In the example above, that is offset
        // 13.
        int hStart = ipos2 + 4;
        int hLen = imgLength;
        rtn.bs = new ByteArrayOutputStream();
        // Copies no more image bytes from the header read than it holds. With 256 bytes read, the
        // example copies 243 bytes and leaves 957 for the loop below.
        if (hLen >= (bufCount - hStart)) {
          hLen = bufCount - hStart;
        }
        rtn.bs.write(buffer, hStart, hLen);
        hLen = imgLength - hLen;
        Global.P(3, "MapProxy: header " + bufCount);
        int count = 0;

        // Each read is capped at the bytes still owed, so data after the declared length is never
        // consumed.
        if (hLen > 0) {
          buffer = new byte[Math.min(hLen, BUFFERSIZE)];
          while (count < hLen) {
            bufCount = bis.read(buffer, 0, Math.min(buffer.length, hLen - count));
            // If the stream ends early, the loop stops and a shorter image is returned without
            // error.
            if (-1 == bufCount) break;
            count += bufCount;
            rtn.bs.write(buffer, 0, bufCount);
          }
        }
        bis.close();
        Global.P(3, "MapProxy: body " + count);
        FileOutputStream fos = null;
        try{
          // If saving fails, any partial file is deleted and the exception is recorded. The image
          // is still returned, and there is no retry.
          if(null != fileName){
            fos = new FileOutputStream(fileName);
            rtn.bs.writeTo(fos);
            fos.close();
          }
        }catch(Exception e){
          ex = e;
          if(null != fos) fos.close();
          File fImgFile = new File(fileName);
          if ( fImgFile.exists() ){
            fImgFile.delete();
          }
        }
        return rtn;
      } catch (java.net.ConnectException ce){
        ex = ce;
        Global.P(ce);
        Global.P(1, "myProxySocket can not be created=> " + ce);
        tryCount ++;
      } catch (java.io.IOException e){
        ex = e;
        Global.P(1, "ProxySocket Exception::ddsImageServerRequest()=> "+ e);
        tryCount ++;
      } catch(Exception exc){
        ex = exc;
        Global.P(1, exc.getMessage());
        Global.P(1, "myProxySocket can not be connected=> " + exc);
        tryCount ++;
      } finally{
        try{
          if (null != osw) osw.close();
        } catch (Exception e) {
        }
        try {
          if (null != bis) bis.close();
        } catch (Exception e) {
        }
        try {
          if (null != s) s.close();
        } catch (Exception e) {
        }
        osw = null;
        bis = null;
        s = null;
      }
    }
    // ex is still null only when no attempt ran, that is, when the attempt count is 0 or less.
    if (null == ex) throw new ProxySocketException(MapproxyError.CANNOT_CONNECT);
    throw ex;
  }
}
