/*
 * Reads the city_centroid.csv resource once at class load into a static table keyed by
 * "CITY_STATE", then serves lookups from it. Each non-blank line is split into four
 * comma-separated fields, parsed into a CityCentroid and stored unless its key is already present,
 * so the first line for a city and state wins. A read or parse failure is printed and ends the
 * load, leaving only the lines read before it in the table.
 */
package com.belrebex.mapproxy;

import com.belrebex.util.Global;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;

public class CityHashTable
{
   /**
    * Static, so every instance reads the same table; getCityCentroid only reads it and never adds
    * to it.
    */
   private static Hashtable cityTable = new Hashtable();

   static // Loads city_centroid.csv into a Hashtable
   {
      String resFileName = "/config/city_centroid.csv" ;

      LineNumberReader dis = null ;
      try
      {
	dis = new LineNumberReader(
          new InputStreamReader(
            new BufferedInputStream(CityHashTable.class.getResourceAsStream(resFileName))));

         String strline = null ;
         // read till the end
         while ( null != ( strline = dis.readLine() ) )
         {
            if ( 0 == strline.trim().length() )
              continue ;

            readOneRecordIntoHash ( strline , cityTable ) ;
         }
      }
      catch ( Exception e )
      {
         System.out.println ( "exception occurred reading " + resFileName + " : " + e.getMessage() ) ;
         e.printStackTrace();
      }
      finally
      {
         if ( null != dis )
         {
            try { dis.close() ; } catch ( IOException e ) { }
         }
      }
   }

   public CityCentroid getCityCentroid ( String strCity , String strState ) throws Exception
   {
       if ( null == strCity || 0 == strCity.length()
            || null == strState || 0 == strState.length() )
       {
           return null ;
       }

       // Built the same way as in readOneRecordIntoHash, and the lookup is exact and
       // case-sensitive, e.g. DUNDEE and OR give the key DUNDEE_OR.
       String strKey = strCity + "_" + strState ;

       CityCentroid cityCentroid = ( CityCentroid ) cityTable.get ( strKey ) ;

       if ( null == cityCentroid )
           Global.P( 3 , "city, state does not exist! city=" + strCity + "; state=" + strState + ";" ) ;
       else
           Global.P( 3 , "Get city info from hash table successfully! city,state,lat,lon="+cityCentroid.m_strCityName+","+cityCentroid.m_strStateName+","+cityCentroid.m_dblLat+","+cityCentroid.m_dblLon);

       return cityCentroid ;
   }

   private static void readOneRecordIntoHash ( String strline , Hashtable table ) throws IOException
   {
       String [] aFields = split ( strline ) ;

       CityCentroid cityCentroid = new CityCentroid () ;
       cityCentroid.m_strCityName = aFields[0] ;
       cityCentroid.m_strStateName = aFields[1] ;
       cityCentroid.m_dblLat = Double.parseDouble ( aFields[2] ) ;
       cityCentroid.m_dblLon = Double.parseDouble ( aFields[3] ) ;

       String strKey = cityCentroid.m_strCityName + "_" + cityCentroid.m_strStateName ;

       if ( false == table.containsKey ( strKey ) )
           table.put ( strKey , cityCentroid ) ;
   }

   /*
   Input: DUNDEE,OR,45.18490,-123.0237
   Output:
   DUNDEE
   OR
   45.18490
   -123.0237
   */
   private static String [] split ( String line )
   {
       int nBeginIndex = 0 ;
       int nEndIndex = 0 ;
       String aFields[] = new String[4] ;
       // Each pass takes the text up to the next comma and steps past it; for
       // "DUNDEE,OR,45.18490,-123.0237" the passes stop at indexes 6, 9 and 18, and the rest
       // becomes the longitude.
       for ( int ind = 0 ; ind < 3 ; ind++ )
       {
           // A line with fewer than three commas makes indexOf return -1 and substring throw,
           // which ends the whole load in the static block.
           aFields[ ind ] = line.substring ( nBeginIndex , line.indexOf ( (int)',' , nBeginIndex ) ) ;
           nBeginIndex = line.indexOf ( (int)',' , nBeginIndex ) ;
           nBeginIndex++ ;
       }

       aFields[3] = line.substring ( nBeginIndex ) ;

       return aFields ;
   }

}
