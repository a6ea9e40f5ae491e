/*
 * Static entry point that fetches a map image into an in-memory stream by passing the server URL
 * and output type to the ddsImageServerRequest of a new ProxySocket.
 */
package com.belrebex.mapproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * GetMapImage.java
 * is the interface that client apps get map images from DDS Server
 *
 */
public class GetMapImage implements Serializable
{
    private static final long serialVersionUID = 34581310659723457L;

    public static ByteArrayOutputStream getMapImageStream(String iServerURL) throws MalformedURLException, ProxySocketException,
            IOException, Exception {

        // With no output type given, the request uses "out.gif".
        return getMapImageStream(iServerURL, "out.gif");
    }

    public static ByteArrayOutputStream getMapImageStream(String iServerURL, String outPutType) throws MalformedURLException,
            ProxySocketException, IOException, Exception {
        ProxySocket oProxySocket = null;

        // A ProxySocket is made per call, so no instance is shared between requests.
        oProxySocket = new ProxySocket();

        return oProxySocket.ddsImageServerRequest(iServerURL, outPutType);

    }

}
