package com.belrebex.mapproxy;

import java.io.ByteArrayOutputStream;

/**
   contains a map image and its region
*/
public class ImageInfo 
{
    public ByteArrayOutputStream bs;
    public double lonMin;
    public double latMin;
    public double lonMax;
    public double latMax;
}
