package com.belrebex.mapproxy;

import com.belrebex.util.Global;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * Provides convenient and static methods for converting data
 * types to and from String representations.
 *
 */
public class StringUtil {
    
  public StringUtil() {
        
  }
    

  /**
   * The argument is cast to String, so any other type throws ClassCastException. Null or empty
   * gives false; whitespace-only gives true.
   */
  public static boolean isValid(Object o) {
     String str=(String) o;
     
     if(null == str ||  
        str.length() <= 0) { 
       return false;
     } else {
       return true;
     }
  }
     
  /**
   * Converts a numeric string to int.
   * @param o -- a String Object
   * @return int
   */
  public static int toInt(Object o) {
     int nResult=0;
     String strTemp=(String) o;
        
     // A null argument throws NullPointerException from trim(). Only the check uses the trimmed
     // text; parsing uses the original, so " 12 " yields 0, while a blank or non-numeric string
     // also yields 0.
     if(isValid(strTemp.trim())) {
       try {
         nResult=Integer.parseInt(strTemp);
       } 
       catch (Exception e) {
         // Trap Error, nResult will equal zero
       }
     } 
  
     return nResult;
  }
   
  /**
   * Converts a numeric string to double.
   * @param o -- a String Object
   * @return double
   */
  public static double toDouble(Object o) {
     double nResult=0;
     String strTemp=(String) o;
        
     // Double.parseDouble ignores surrounding whitespace, so " 1.5 " yields 1.5; null input
     // throws, and blank or bad input gives 0.
     if(isValid(strTemp.trim())) {
       try {
         nResult=Double.parseDouble(strTemp);
       } 
       catch (Exception e) {
         // Trap Error, nResult will equal zero
       }
     } 
     return nResult;
  }
   
  /**
   * Converts key & value to String by concatenating
   * delimiters.
   * @param str -- key 
   * @param o -- value
   * @return String
   */
  public static String toKVP(String str,Object o) {
     // Output starts with "&", so toKVP("a", 5) gives "&a=5"; a null value becomes "null".
     StringBuffer sb=new StringBuffer("&");
     sb.append(str);
     sb.append("=");
     sb.append(String.valueOf(o));
    
     return sb.toString();  
  }

  /**
   * Converts key & value to String in XML Valid way.
   * @param str -- key
   * @param o -- value
   * @return String
   */
   
  public static String toXKVP(String str,Object o) {
     StringBuffer sb=new StringBuffer();
     sb.append(str);
     sb.append("=");
     // The value is quoted but not escaped: toXKVP("id", 7) gives id="7".
     sb.append("\""+String.valueOf(o)+"\"");
     return sb.toString();
  }   
   
  /**
   * Converts a command string into a Hashtable of 
   * commands
   * @param strCommand -- a command. String with KVP pairs separated
   *                      by "&"
   * @return Hashtable -- contains commands / key
   */
  public static Hashtable parseKVP(String strCommand) {
     // Returns null, not an empty table, for empty input or input holding only "&". Keys are
     // untrimmed and values trimmed; a later duplicate key overwrites. A value keeps any further
     // "=", so "x=a=b" maps x to "a=b". A pair with no "=" throws, which is caught, ending the
     // parse with the pairs read so far.
     Hashtable ht=null;
     StringTokenizer tok=null;
        
     try { 
       strCommand=strCommand.trim();
       tok=new StringTokenizer(strCommand,"&");
       while(tok.hasMoreTokens()) {
          
        // Create Hastable on a need-to basis
        if(ht==null) {
          ht=new Hashtable();
        }
            
        String strPair=tok.nextToken();;
        int nIndex = strPair.indexOf("=");
        String strKey=strPair.substring(0,nIndex);
            
        if((strKey!=null) && (strKey.length()>0)) 
           ht.put(strKey,strPair.substring((nIndex+1),strPair.length()).trim());
       }
     }
     catch (Exception e) {
       Global.P("DP.parseKVP(), Bad Parse of a command KVP - " );
     }
        
     return ht;
  }

  // ================================================
  // Convert byte array to Latin-1 String 
  // ================================================
  public static String byteArray2String(byte[] b) {
     String str = null; 
    
     try {
       // ISO-8859-1 maps each byte to exactly one char; returns null if decoding fails.
       str = new String(b, "ISO8859_1");
     } 
     catch ( Exception e ) {
       e.printStackTrace( System.err );
     }
    
     return str;
  }

  // ================================================
  // Convert string to byte array (in Latin-1)
  // ================================================
  public static byte[] string2ByteArray(String str) {
     // The zero-filled array is kept only if encoding fails. Characters above 0xFF become '?'.
     byte [] esb = new byte[ str.length() ];
    
     try {
       esb = str.getBytes( "ISO8859_1" );
     }
     catch ( Exception e ) {
       e.printStackTrace( System.err );
     }
    
     return esb;
  } 
   
   
  /**
   * Converts a String into another one stripping whitespaces
   * in the process.
   * @param str -- original String
   * @return String -- stripped String
   */
  public static String toNoSpace(String str) {
     StringBuffer strBuf=new StringBuffer(20);
     // Splits only on spaces, so tabs and newlines are kept: "a b  c" gives "abc".
     StringTokenizer tok=new StringTokenizer(str," ");
        
     while (tok.hasMoreTokens()) {
       strBuf.append(tok.nextToken()); 
     }
    
     return strBuf.toString();
  }
   
  /**
   * Converts a string in a Vector to a single string
   * @param vector -- contains Tokens for a string to be built
   * @return String -- a built string  
   */
  public static String toNoSpace(Vector vector) {
     // Joins elements with no separator; each element must be a String.
     StringBuffer strBuf=new StringBuffer(20);
        
     for(int i=0;i<vector.size();i++) {
       String strVal=(String)vector.elementAt(i);
       strBuf.append(strVal);  
     }
    
     return strBuf.toString();
  }
   
}
