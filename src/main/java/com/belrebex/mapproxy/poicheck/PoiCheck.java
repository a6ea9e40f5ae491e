/*
 * Refreshes a list of PoiRecord objects in place by geocoding their addresses and returns the same
 * Vector. Each record is first turned into a forward-geocoding address and all of them go to
 * Lookup.batchGeocoding in one batch. A result is accepted only if one of its addresses lies
 * within DEFAULT_MAX_GC_DIST of the record's own point. Records left unresolved go to
 * ReverseGeoCoder.BatchReverseGeocoding. A candidate from that pass is accepted only if it is near
 * enough and has a street name close by EditDistance to the record's street. The pairing by index
 * assumes the batch results come back in the same order as the input records.
 */
package com.belrebex.mapproxy.poicheck;

import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.ProxySocketException;
import com.belrebex.mapproxy.ReverseGeoCoder;
import com.belrebex.mapproxy.lookup.AddressInput;
import com.belrebex.mapproxy.lookup.Lookup;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PoiCheck
{
  
    private static final String   DEFAULT_DATASET       = "NavTech";
    private static final int      DEFAULT_MAX_NUM       = 30;
    private static final double   DEFAULT_MAX_RADIUS    = 5.0;
    private static final double   DEFAULT_MAX_GC_DIST   = 500.0;
    private static final int      DEFAULT_MAX_NAME_DIST = 500;

    public static Vector updatePOI(Vector pois) throws ProxySocketException
    {
            Enumeration       iter          = pois.elements(); 
            Vector            vecAddresses  = new Vector();
            
            while(iter.hasMoreElements())
            {
                PoiRecord poi = (PoiRecord)iter.nextElement();
                AddressInput addr = new AddressInput();

                // With no cross street the first line is "<number> <street>", e.g. "100 Main St";
                // otherwise it is "<cross street> @ <street>" and the number is dropped.
                if (poi.m_sXStreet.length() == 0)
                   addr.firstLine = new StringBuffer().append(poi.m_sNumber).append(" ").append(poi.m_sStreet).toString();
                else
                   addr.firstLine = new StringBuffer().append(poi.m_sXStreet).append(" @ ").append(poi.m_sStreet).toString();

                // The last line is "<city>,<state> <zip>", with no space after the comma.
                addr.lastLine = new StringBuffer().append(poi.m_sCity).append(",").append(poi.m_sState).append(" ").append(poi.m_sZip).toString();
                addr.country  = poi.m_Country;
                vecAddresses.add(addr);
            }
            
            // Forward Geocoding to Get the address
            Vector vecAddrStatus = Lookup.batchGeocoding(vecAddresses,DEFAULT_DATASET,DEFAULT_MAX_NUM);
            Hashtable candidates = new Hashtable();
            // Index i pairs each geocoding status with the record at the same position in pois.
            for (int i=0; i<vecAddrStatus.size(); i++)
            {
              PoiRecord     poi           = (PoiRecord) pois.get(i);
              AddressStatus addrStatus    = (AddressStatus) vecAddrStatus.get(i); 
              boolean       continue_addr = false;
              
              // Only these six statuses are searched for a nearby address; any other status sends
              // the record straight to reverse geocoding.
              if(addrStatus.getStatus() == ProxyAddress.EXACT_FOUND  ||
                 addrStatus.getStatus() == ProxyAddress.MULTIPLE_MATCH  ||
                 addrStatus.getStatus() == ProxyAddress.ADDRESS_NOT_IN_RANGE  ||
                 addrStatus.getStatus() == ProxyAddress.FOUND_IN_NEARBY_CITY ||
                 addrStatus.getStatus() == ProxyAddress.STREET_NAME_CHANGED ||
                 addrStatus.getStatus() == ProxyAddress.CITY_NAME_MODIFIED
                 )
                for (int j=0; j<addrStatus.getNumAddresses(); j++)   
                {
                    ProxyAddress addr = addrStatus.getAddressAt(j); 
                    // The first returned address within DEFAULT_MAX_GC_DIST of the record's point
                    // wins. Every address field, the status and the point are overwritten, and the
                    // remaining addresses are not examined.
                    double distance = LatLonPoint.earthDistance(addr.getLatLon(),poi.m_Point);
                    if (distance < DEFAULT_MAX_GC_DIST)
                    {
                      poi.m_sNumber   = addr.getStreetNumber();
                      poi.m_sStreet   = addr.getStreetName();
                      poi.m_sXStreet  = addr.getXstreetName();
                      poi.m_sCity     = addr.getCity();
                      poi.m_sState    = addr.getState();
                      poi.m_sZip      = addr.getZip();
                      poi.m_Country   = addr.getCountry();
                      poi.m_nStatus   = addrStatus.getStatus();
                      poi.m_Point     = addr.getLatLon();
                      continue_addr    = true;
                      break;
                    }
                }

              if (continue_addr)                                                              
                continue;

              // The record's index is the key, so the reverse results can be mapped back with
              // pois.get(key); each value is a one-element Vector holding that record.
              Integer recordID = new Integer(i);
              Vector vecPois = new Vector();
              vecPois.add(poi);
              candidates.put(recordID,vecPois);
            }
            
            // If every record was resolved by forward geocoding, the reverse pass is skipped
            // entirely.
            if (candidates.size() == 0)
              return pois;
            
            // Reverse GeoCoding 
            Hashtable reverseResults = ReverseGeoCoder.BatchReverseGeocoding(candidates,DEFAULT_DATASET,DEFAULT_MAX_RADIUS);
            Enumeration iter1     = reverseResults.keys();
            while(iter1.hasMoreElements())
            {
              Integer key  = (Integer)iter1.nextElement(); 
              Vector  vecCandidates = (Vector)reverseResults.get(key);
              PoiRecord poi = (PoiRecord)pois.get(key);
              
              for (int i=0;i<vecCandidates.size();i++)
              {
                PoiRecord candidate    = (PoiRecord) vecCandidates.get(i);
                double distance = LatLonPoint.earthDistance(candidate.m_Point, poi.m_Point);
                // Candidates farther than DEFAULT_MAX_GC_DIST from the record's current point are
                // ignored.
                if (distance > DEFAULT_MAX_GC_DIST)
                  continue;
                  
                // A candidate street may list several names separated by '/'; the first one within
                // DEFAULT_MAX_NAME_DIST of the record's street is used.
                String[] streets  = ProxyUtility.split(candidate.m_sStreet ,(byte)'/'); //n Streets. s1/s2...;
                String resStreet   = new String("");
                String resXStreet   = new String("");
                for (int j=0;j<streets.length;j++)
                {
                  // getDistance takes the minimum over the last row, so a candidate name matching
                  // a prefix of the record's street scores 0. A case-only difference such as "Main
                  // st" against "Main St" costs 10, and five insertions (475) still pass the 500
                  // limit while six (570) do not.
                  int dist = EditDistance.getDistance(streets[j], poi.m_sStreet); 
                  if (dist < DEFAULT_MAX_NAME_DIST)
                  {
                    resStreet = streets[j];
                    // Only the first of the candidate's slash-separated cross streets is kept; it
                    // stays empty when there are none.
                    String[] Xstreets  = ProxyUtility.split(candidate.m_sXStreet ,(byte)'/'); //n Streets. s1/s2...;
                    if(Xstreets.length != 0)
                        resXStreet = Xstreets[0]; // Get the first crossing street 
                    break;
                  }
                }
                
                // No street name was close enough, so the next candidate is tried.
                if (resStreet.length()==0)
                  continue;
                
                poi.m_sNumber   = candidate.m_sNumber;
                poi.m_sStreet   = resStreet;
                poi.m_sXStreet  = resXStreet;
                poi.m_sCity     = candidate.m_sCity; 
                poi.m_sState    = candidate.m_sState; 
                poi.m_sZip      = candidate.m_sZip;  
                poi.m_Country   = candidate.m_Country;
                // SNAP_TO marks records fixed by reverse geocoding, and break keeps the first
                // accepted candidate.
                poi.m_nStatus   = ProxyAddress.SNAP_TO; 
                poi.m_Point     = candidate.m_Point; 
                break;
              }
            }
            
        return pois;    
      
    }

}
