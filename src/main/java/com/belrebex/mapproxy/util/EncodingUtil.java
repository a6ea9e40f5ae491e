/*
 * Encodes text as uppercase hex with four digits per UTF-16 char and decodes it back. It also
 * pulls the Chinese or English part out of text marked with three-character cn/en prefixes.
 * int2Hex and hex2int handle single digits, char2Hex and Hex2Char handle whole chars, and the
 * string methods loop over those.
 */
package com.belrebex.mapproxy.util;

public class EncodingUtil
{
    /**
     * Every marker is three characters long, which is why the field extractors skip idx + 3.
     */
    public static String [] DELIMETER_CN = { "cn[", "CN[", "cn:", "CN:" };
    public static String [] DELIMETER_EN = { "en[", "EN[", "en:", "EN:" };

    public static String DEFAULT_HEADER_CN = "";
    public static String DEFAULT_HEADER_EN = "";

    public static char int2Hex(int inDecimal)
    {
        if (inDecimal >= 0 && inDecimal <= 9)
        {
            // 48 is the code of '0', so 0 to 9 map to '0' to '9'; values outside 0 to 15 give '#'.
            return (char) (48 + inDecimal);
        }
        else if (inDecimal >= 10 && inDecimal <= 15)
        {
            return (char) ('A' + inDecimal - 10);
        }
        else
        {
            return '#';
        }
    }

    /**
     * Only uppercase digits are recognised; 'a' returns -1, and that -1 flows into the sums built
     * in hex2Byte and Hex2Char.
     */
    public static int hex2int(char inHex)
    {
        if (inHex >= '0' && inHex <= '9')
        {
            return inHex - 48;
        }
        else if (inHex >= 'A' && inHex <= 'F')
        {
            return 10 + inHex - 'A';
        }
        else
        {
            return -1;
        }
    }

    public static byte hex2Byte(String inHex)
    {
        if (inHex.length() != 2)
        {
            return (byte) 0;
        }
        char charMSB = inHex.charAt(0);
        char charLSB = inHex.charAt(1);
        // Example: "7F" gives 7 × 16 + 15 = 127, while "FF" gives 255, which the byte cast turns
        // into -1.
        return (byte) ((16 * hex2int(charMSB)) + hex2int(charLSB));
    }

    public static String byte2Hex(byte inByte)
    {
        // The char cast sign-extends, so byte -1 becomes 65535; the loop keeps only the low two
        // hex digits, giving "FF", while 10 gives "0A".
        int byteVal = (char) inByte;
        int[] result = new int[2];

        String hexString = "";
        for (int i = 0; i < 2; i++)
        {
            result[2 - i - 1] = byteVal % 16;
            byteVal /= 16;
        }
        for (int i = 0; i < 2; i++)
        {
            hexString = hexString + int2Hex(result[i]);
        }
        return hexString;
    }

    /**
     * Always four digits, high first: 'A' (65) gives remainders 1, 4, 0, 0, stored right to left
     * as "0041".
     */
    public static String char2Hex(char inDecimal)
    {
        int val = (int) inDecimal;
        int[] result = new int[4];
        String hexString = "";
        for (int i = 0; i < 4; i++)
        {
            result[4 - i - 1] = val % 16;
            val /= 16;
        }
        for (int i = 0; i < 4; i++)
        {
            hexString = hexString + int2Hex(result[i]);
        }
        return hexString;
    }

    /**
     * Accepts exactly four uppercase hex digits, e.g. "0041" returns 'A'; any other length returns
     * '#'.
     */
    public static char Hex2Char(String inDecoded)
    {
        if (inDecoded.length() != 4)
        {
            return '#';
        }

        int aval = 0;
        for (int i = 0; i < 4; i++)
        {
            aval = 16 * aval + hex2int(inDecoded.charAt(i));
        }
        return (char) aval;
    }

    /**
     * Works per UTF-16 unit, so "hi" becomes "00680069" and a surrogate pair becomes eight digits.
     */
    public static String EncodeUNICODE2Hex( String input )
    {
        String result = "";

        for( int i=0; i < input.length(); i++ )
        {
            result += char2Hex( input.charAt(i) );
        }
        return result;
    }

    public static String DecodeHex2UNICODE( String inHex )
    {
        if( inHex == null )
            return "";
        else
        {
            String result = "";

            int len = inHex.length();

            // len/4 truncates, so one to three trailing characters are ignored; ten characters
            // decode to two chars.
            for( int j=0; j < (len/4); j++ )
            {
                result += Hex2Char(inHex.substring( j*4, (j*4)+4 ) );
            }

            return result;
        }
    }

    /**
     * Markers are tried in array order and the first one found anywhere wins, so "CN:a cn[b"
     * returns 5, the position of "cn[", not 0.
     */
    public static int indexOfCN(String inText)
    {
        int idx;

        for (int i = 0; i < DELIMETER_CN.length; i++)
        {
            idx = inText.indexOf(DELIMETER_CN[i]);
            if (idx != -1)
            {
                return idx;
            }
        }
        return -1;
    }

    public static int indexOfEN(String inText)
    {
        int idx;

        for (int i = 0; i < DELIMETER_EN.length; i++)
        {
            idx = inText.indexOf(DELIMETER_EN[i]);
            if (idx != -1)
            {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Returns the text after the CN marker, up to the EN marker or the end. Without a CN marker
     * the whole text comes back, and "cn:abcen:def" gives "abc". An EN marker placed before the CN
     * marker makes substring throw.
     */
    public static String getChineseField(String inText)
    {
        if (inText == null)
        {
            return inText;
        }

        int idxFromCN = indexOfCN(inText);

        if (idxFromCN == -1)
        {
            return inText;
        }

        int idxToEN = indexOfEN(inText);

        if (idxToEN == -1)
        {
            idxToEN = inText.length();
        }

        return inText.substring(idxFromCN + 3, idxToEN);
    }

    /**
     * Unlike getChineseField, a missing EN marker yields null rather than the input.
     */
    public static String getEnglishField(String inText)
    {
        if (inText == null)
        {
            return inText;
        }

        int idxFromEN = indexOfEN(inText);
        if (idxFromEN == -1)
        {
            return null;
        }
        return inText.substring(idxFromEN + 3);
    }

    /**
     * Prints sample encodings, decodings and field extractions to standard output; the "cn|"
     * sample matches none of the markers, so getChineseField returns it unchanged.
     */
    public static void main(String[] args)
    {
        System.out.println( EncodeUNICODE2Hex( "\u151fhello,I am pqr" ) );
        System.out.println( DecodeHex2UNICODE( "151f00680065006C006C006F002C004900200061006D0020006C0077006C" ) );

        System.out.println(getEnglishField("cn:chinese is here" + "en:" + "hello,I am english"));
        System.out.println(getChineseField("cn" + "|" + "hello,I am english" + "en" + "|" + "hehe"));

        System.out.println( "Testing on ZK's laptop" );
        System.out.println( DecodeHex2UNICODE( "9EC451748DEF" ) );
        System.out.println( DecodeHex2UNICODE( "518573AF9AD867B68DEF" ) );
        System.out.println( DecodeHex2UNICODE( "4E3497528DEF51FA53E3" ) );
    }
}
