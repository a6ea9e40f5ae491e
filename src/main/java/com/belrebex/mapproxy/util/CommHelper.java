/*
 * Converts between Java values and TonValue trees, where every scalar travels as the text of a
 * TonString. The get methods cast and parse that text, and the makeTonValue methods write it with
 * the matching toString. Arrays become TonVarArray lists of TonString. Points become either a
 * TonObject with LAT and LON entries or a "lat,lon" string of integers scaled by
 * UnitConversion.INTPOINT_TO_DOUBLE. makeTocpMessageTextString serialises a whole TocpMessage to
 * text.
 */
package com.belrebex.mapproxy.util;

import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.protocol.ton.TonWriteException;
import com.belrebex.proxycommon.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 *  Communication Helper class for casting between JAVA primatives
 *  and TonValues.
 */
public class CommHelper
{

    /**
     * Takes the first character, so an empty string throws StringIndexOutOfBoundsException; a
     * value that is not a TonString throws ClassCastException, as in each getter here.
     */
    public static char getChar(TonValue inTonVal)
    {
        return ((TonString) inTonVal).getString().charAt(0);
    }

    /**
     * Unlike getString and getBoolean, the numeric getters do not check for null, and text that
     * does not parse throws NumberFormatException.
     */
    public static int getInt(TonValue inTonVal)
    {
        return Integer.parseInt(((TonString) inTonVal).getString());
    }

    public static long getLong(TonValue inTonVal)
    {
        return Long.parseLong(((TonString) inTonVal).getString());
    }

    public static short getShort(TonValue inTonVal)
    {
        return Short.parseShort(((TonString) inTonVal).getString());
    }

    public static float getFloat(TonValue inTonVal)
    {
        return Float.parseFloat(((TonString) inTonVal).getString());
    }

    public static double getDouble(TonValue inTonVal)
    {
        return Double.parseDouble(((TonString) inTonVal).getString());
    }

    /**
     * Only the exact uppercase text "TRUE", which makeTonValue(boolean) writes, gives true;
     * "true", other text and null give false.
     */
    public static boolean getBoolean(TonValue inTonVal)
    {
        if (null == inTonVal)
        {
            return false;
        }
        return getString(inTonVal).equals("TRUE");
    }

    public static String getString(TonValue inTonVal)
    {
        return ((inTonVal == null) ? "" : ((TonString) inTonVal).getString());
    }
    /**
     * Returns null both for a null argument and for an empty array, so a round trip of new int[0]
     * through makeTonValue comes back as null.
     */
    public static int[] getInts(TonValue inTonVal)
    {
        int[] returnArray = null;
        
        if (null != inTonVal)
        {
            TonVarArray arrayList = (TonVarArray)inTonVal;
            int numValues = arrayList.getCount();
            if (numValues == 0)
            {
                return returnArray; //just return null
            }
            returnArray = new int[numValues];
            for (int i = 0; i < numValues; i++)
            {
                returnArray[i] = Integer.parseInt( ((TonString) arrayList.at(i)).getString() );
            }
        }
        return returnArray;
    }
    /**
     * As in getInts, an empty array gives null, but here the argument is passed to getCount
     * without a null check, so callers pass a non-null array.
     */
    public static String[] getStrings( TonValue inTonValue )
    {
        TonVarArray array = (TonVarArray) inTonValue;
        int len = array.getCount();
        if (len == 0)
        {
            return null;
        }
        String[] listOfItems = new String[len];
        for (int i=0; i< len; i++)
        {
            listOfItems[i] = ((TonString)array.at(i)).getString();
        }
        return listOfItems;
    }

    /**
     * Reads the LAT/LON object form written by makeTonValue(LatLonPoint, TocpEntity), parsing each
     * entry as a decimal double.
     */
    public static LatLonPoint getLatLonPoint(TonValue inTonVal)
    {
        LatLonPoint returnLL = new LatLonPoint();

        returnLL.setLat(getDouble( ((TonObject)inTonVal).getFirstValue("LAT") ));
        returnLL.setLon(getDouble( ((TonObject)inTonVal).getFirstValue("LON") ));
        return returnLL;
    }

    /**
     * An empty array gives an empty list here, not null as in getInts and getStrings.
     */
    public static ArrayList getLatLonPoints(TonValue inTonVal)
    {
        TonVarArray intermediate = (TonVarArray) inTonVal;
        
        ArrayList returnLLS = new ArrayList();

        for (int i=0; i<intermediate.getCount(); ++i)
        {
            LatLonPoint returnLL = new LatLonPoint();
            TonObject intermediateLatLonObject = (TonObject) intermediate.at(i);

            returnLL.setLat(CommHelper.getDouble(intermediateLatLonObject.getFirstValue("LAT")));
            returnLL.setLon(CommHelper.getDouble(intermediateLatLonObject.getFirstValue("LON")));
            
            returnLLS.add(returnLL);
        }

        return returnLLS;
    }

    /**
     * Java picks this overload over the TonValue one only when the argument's static type is
     * TonString; a TonString held in a TonValue variable goes to the object-form overload instead.
     * Worked example: "3775000,-12241000" gives latitude 37.75 and longitude -122.41, and text
     * without a comma makes substring throw.
     */
    public static LatLonPoint getLatLonPoint(TonString inTonVal)
    {
        LatLonPoint returnLL = new LatLonPoint();
        String latLonString = inTonVal.getString();
        int latLonSeparator = latLonString.indexOf(',');
        returnLL.setLat(Integer.parseInt(latLonString.substring(0, latLonSeparator)) * UnitConversion.INTPOINT_TO_DOUBLE);
        returnLL.setLon(Integer.parseInt(latLonString.substring(latLonSeparator + 1)) * UnitConversion.INTPOINT_TO_DOUBLE);
        return returnLL;
    }

    /**
     * Same parsing as the TonString overload; both parts must be whole numbers, since
     * Integer.parseInt rejects decimals.
     */
    public static LatLonPoint getLatLonPoint(String latLonString)
    {
        LatLonPoint returnLL = new LatLonPoint();
        int latLonSeparator = latLonString.indexOf(',');
        returnLL.setLat(Integer.parseInt(latLonString.substring(0, latLonSeparator)) * UnitConversion.INTPOINT_TO_DOUBLE);
        returnLL.setLon(Integer.parseInt(latLonString.substring(latLonSeparator + 1)) * UnitConversion.INTPOINT_TO_DOUBLE);
        return returnLL;
    }

    public static TonValue makeTonValue(char value)
    {
        return new TonString((String.valueOf(value)));
    }

    public static TonValue makeTonValue(int value)
    {
        return new TonString(Integer.toString(value));
    }

    public static TonValue makeTonValue(long value)
    {
        return new TonString(Long.toString(value));
    }

    public static TonValue makeTonValue(short value)
    {
        return new TonString(Short.toString(value));
    }

    public static TonValue makeTonValue(float value)
    {
        return new TonString(Float.toString(value));
    }

    public static TonValue makeTonValue(double value)
    {
        return new TonString(Double.toString(value));
    }

    /**
     * Writes the exact uppercase text that getBoolean tests for.
     */
    public static TonValue makeTonValue(boolean value)
    {
        return new TonString(value ? "TRUE" : "FALSE");
    }

    public static TonValue makeTonValue(String value)
    {
        return new TonString(value);
    }
    /**
     * A null array maps to null, while an empty array yields an empty TonVarArray.
     */
    public static TonValue makeTonValue(int[] value)
    {
        TonValue retValue = null;
        if (null != value)
        {
            retValue = new TonVarArray();
            for (int i = 0; i < value.length; i++)
            {
                ((TonVarArray) retValue).addValue(new TonString(String.valueOf(value[i])));  
            }
        }
        return retValue;
    }
    public static TonValue makeTonValue(String [] value)
    {
        TonValue retValue = null;
        if (null != value)
        {
            retValue = new TonVarArray();
            for (int i = 0; i < value.length; i++)
            {
                ((TonVarArray) retValue).addValue(new TonString(value[i]));  
            }
        }

        return retValue;
    }
    
    /**
     * The entity is used only to build the LAT and LON pairs. Coordinates are written as decimal
     * doubles, so the result is read back with getLatLonPoint(TonValue), not with the integer
     * string form.
     */
    public static TonValue makeTonValue(LatLonPoint value, TocpEntity toFillEntity)
    {
        TonObject intermediate = new TonObject();
        intermediate.addKVP(toFillEntity.createPair("LAT", makeTonValue(value.getLat())));
        intermediate.addKVP(toFillEntity.createPair("LON", makeTonValue(value.getLon())));
        return intermediate;
    }

    /**
     * Builds the same LAT/LON object as the LatLonPoint overload, from two raw coordinates.
     */
    public static TonValue toLatLonPoint(double inLat, double inLon, TocpEntity toFillEntity)
    {
        TonObject intermediate = new TonObject();
        intermediate.addKVP(toFillEntity.createPair("LAT", makeTonValue(inLat)));
        intermediate.addKVP(toFillEntity.createPair("LON", makeTonValue(inLon)));
        return intermediate;
    }

    /**
     * The message is written into a 1024-byte buffered stream over an in-memory byte stream. flush
     * comes before the bytes are read, so output still held in the buffer is included. An
     * IOException is rethrown as TonWriteException with a fixed message, and the bytes become a
     * String in the platform's default charset.
     */
    public static String makeTocpMessageTextString(TocpMessage inTocpMessage, boolean version2) throws TonWriteException
    {
        ByteArrayOutputStream toReturnStringStream = new ByteArrayOutputStream(1024);
        TonOutputBuffer to = new TonOutputBuffer( toReturnStringStream, 1024);

        try
        {
            inTocpMessage.writeToStream( to, version2);
            to.flush();
        }
        catch (IOException inException)
        {
            throw new TonWriteException("ObjectParserHelper[IOException] while makeString");
        }

        return toReturnStringStream.toString();
    }
}
