package com.belrebex.mapproxy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to parse DDS messages into records
 */
public class DDSParser {
  public static final String cRecordDelim = "|";
  public static final String cPairDelim = "%";
  public static final String cKeyValueDelim = "=";

  private Hashtable htStatusRecord;
  private Vector vhtRecords;
  private int nCursor;

  public DDSParser() {
  }

  /**
   * This method moves the cursor to the first record.
   * 
   * e.g. 
   * while(!ddsParser.EOF()){
   *     String name = ddsParser.getValue("NAME");
   *     System.out.println(name);
   *     ddsParser.moveNext();
   * }
   * 
   */
  public void moveFirst() {
    nCursor = 0;
  }

  /**
   * This method moves the cursor to the next record 
   */
  public void moveNext() {
    nCursor++;
  }

  /**
   * This method checks whether the end of the record has been reached and 
   * returns a boolean. 
   * @return boolean 
   *            TRUE if end of file reached
   *            FALSE otherwise 
   */
  public boolean EOF() {
    // parse must run first; until then vhtRecords is null, and this method, numRecords and
    // toString all fail.
    return nCursor >= vhtRecords.size();
  }

  /**
   * This method gets the value for a particular record.
   * @return String value, or null if key not found
   * @exception ArrayIndexOutOfBounds if index not valid
   */
  public String getValue(String strKey) throws NoSuchElementException,
      ArrayIndexOutOfBoundsException {
    // A missing key returns null, and a cursor past the last record throws
    // ArrayIndexOutOfBoundsException.
    String strValue = (String) (((Hashtable) vhtRecords.get(nCursor))
        .get(strKey));
    return strValue;
  }

  /**
   * This method parses the given string.
   * 
   * @param 
   *            strDDS The Input string to be parsed
   */
  public void parse(String strDDS) {
    // Sample strDDS
    // ALPOIL|
    // %STATUS=OK
    // %N=1|
    // %NAME=Alan
    // %AGE=23|
    // %NAME=Joe
    // %AGE=40|
    // %NAME=Rich
    // %AGE=3||

    StringTokenizer strtok = new StringTokenizer(strDDS, cRecordDelim);

    // Skip ALPOIL, the header, via a nextToken()
    strtok.nextToken();

    // The first token is the header; the second must be the status record, or nextToken throws
    // NoSuchElementException.
    htStatusRecord = null;
    // extract %STATUS=OK%N=1
    htStatusRecord = getKeyValues(strtok.nextToken());

    vhtRecords = null;
    vhtRecords = new Vector();

    // StringTokenizer never returns empty tokens, so "||" produces no extra record.
    while (strtok.hasMoreTokens()) {
      String strToken = strtok.nextToken();
      if (strToken.equals("")) {
        break;
      }
      vhtRecords.add(getKeyValues(strToken));
    }
  }

  /**
   * This method returns the status
   * @return String
   */
  public String getStatus(String strKey) {
    return ((String) (htStatusRecord.get(strKey)));
  }

  /**
   * Get the number of records from the DDS
   */
  public int numRecords() {
    return vhtRecords.size();
  }

  /**
   * Format for hash
   * 
   * KEY1=VALUE1,KEY2=VALUE2,KEY2=VALUE1,...
   * Likewise the Vector has this
   * 
   * [
   *    KEY1=VALUE1,KEY2=VALUE2,...
   *    KEY1=VALUE1,KEY2=VALUE2,...
   *    KEY1=VALUE1
   * ]
   * Use toString to print 1 record
   */
  public String toString() {
    // use the oneRecordString method
    // for htStatusRecord and each
    // record in vhtRecords

    String strResult = oneRecordString(htStatusRecord) + "\n";

    for (int i = 0; i < vhtRecords.size(); i++) {
      strResult += oneRecordString((Hashtable) vhtRecords.get(i)) + "\n";
    }
    return strResult;
  }

  protected String oneRecordString(Hashtable htRecord) {
    Enumeration enumKeys = htRecord.keys();
    // The record must hold at least one key, because trimming the trailing comma from an empty
    // result throws.
    String strResult = "";
    String strKey;

    // Hashtable enumeration order is unspecified, so field order in the output can vary.
    while (enumKeys.hasMoreElements()) {
      strKey = (String) (enumKeys.nextElement());
      strResult += strKey + cKeyValueDelim + (String) (htRecord.get(strKey))
          + ",";
    }

    // remove trailing comma from algorithm
    strResult = strResult.substring(0, strResult.length() - 1);

    return strResult;
  }

  protected Hashtable getKeyValues(String strLine) {
    Hashtable htKeyValues = new Hashtable();
    String strKey;
    String strValue;

    StringTokenizer strTokenizer = new StringTokenizer(strLine, cPairDelim);

    try {
      while (strTokenizer.hasMoreTokens()) {
        String strToken = strTokenizer.nextToken();

        // A value keeps any further '=', e.g. "%URL=a=b" stores "a=b".
        StringTokenizer strVTokenizer = new StringTokenizer(strToken,
            cKeyValueDelim);

        if (strVTokenizer.hasMoreTokens()) {
          strKey = strVTokenizer.nextToken();
        } else {
          strKey = "";
        }

        if (strVTokenizer.hasMoreTokens()) {
          strValue = strVTokenizer.nextToken("").substring(1);
        } else {
          strValue = "";
        }

        if (!strKey.equals("")) {
          // A repeated key keeps only its last value.
          htKeyValues.put(strKey, strValue);
        }
      }
    } catch (Exception e) {
      System.err.println("ALProxy.GetKeyValues: "
          + "unrecognized error parsing tokens");
    }
    return htKeyValues;
  }

  public static void main(String args[]) {
    String strTest = "GADL|"
        + "%STATUS=OK" + "%N=3|" + "%NAME=ALAN" + "%AGE=23|" + "%NAME=JOE"
        + "%AGE=40|" + "%NAME=RICH" + "%AGE=3||";

    DDSParser d = new DDSParser();
    d.parse(strTest);

    System.out.println(d);

 
  }
}
