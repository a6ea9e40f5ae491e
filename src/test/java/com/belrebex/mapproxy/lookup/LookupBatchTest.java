/*
 * Tests the address lookups: Lookup.batchGeocoding must return one AddressStatus per input
 * address, in input order, and the DDS reply parsers must cope with zero-count replies, empty
 * values and records without a street name.
 */
package com.belrebex.mapproxy.lookup;

import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.StandIn;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.ProxyAddress;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class LookupBatchTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void geocodesEachAddressOfTheBatchInInputOrder() throws Exception
  {
    Vector in = new Vector();
    in.add(new AddressInput("700 MARKET ST", "SAN FRANCISCO, CA", Country.UNITED_STATES));
    in.add(new AddressInput("5TH ST @ MARKET ST", "SAN FRANCISCO,CA 94103", Country.UNITED_STATES));
    // No street of this name exists, so the third result must be STREET_NOT_FOUND with no
    // addresses rather than a dropped entry.
    in.add(new AddressInput("1 NOWHERE ST", "SAN FRANCISCO,CA 94103", Country.UNITED_STATES));
    Vector out = Lookup.batchGeocoding(in, "NavTech", 30);
    assertEquals(3, out.size());

    AddressStatus number = (AddressStatus)out.get(0);
    assertEquals(0, number.getStatus());
    ProxyAddress a = number.getFirstAddress();
    assertEquals("MARKET ST", a.getStreetName());
    assertEquals("700", a.getStreetNumber());
    assertEquals(37.78770, a.getLatLon().getLat(), 1e-5);
    assertEquals(-122.40340, a.getLatLon().getLon(), 1e-5);

    // With '@' the text after it is the main street, so MARKET ST is the street and 5TH ST the
    // cross street.
    ProxyAddress x = ((AddressStatus)out.get(1)).getFirstAddress();
    assertEquals("MARKET ST", x.getStreetName());
    assertEquals("5TH ST", x.getXstreetName());
    assertEquals(37.78440, x.getLatLon().getLat(), 1e-5);

    assertEquals(ProxyAddress.STREET_NOT_FOUND, ((AddressStatus)out.get(2)).getStatus());
    assertEquals(0, ((AddressStatus)out.get(2)).getNumAddresses());
  }

  @Test
  public void repliesWithNoOutputsOrAnEmptyValueOrARecordWithoutAStreetStillParse()
  {
    assertEquals(0, new DdsResponse("LLKW|%S=OK%N=0%ErrMsg=||").getCount());
    assertEquals(0, new DdsResponse("LLKW|%S=OK%N=0||").getSize());
    // %N=3 but the %CITY=X record has no %SN, so only two names come back, in reply order.
    Vector streets = LookupParser.getStreetList("TCNT|%S=OK%N=3|%SN=MAIN ST|%CITY=X|%SN=1ST ST||", null);
    assertEquals(2, streets.size());
    assertEquals("1ST ST", streets.get(1));
  }

  @Test
  public void aStreetListFilterKeepsOnlyTheNamesOrAliasesThatHoldIt()
  {
    // The lowercase filter still matches SR-82, and the matching alias is returned in place of
    // MAIN ST.
    Vector streets = LookupParser.getStreetList("TCNT|%S=OK%N=3|%SN=MAIN ST%SN1=SR-82|%SN=ELM ST|%SN=OAK ST||", "sr");
    assertEquals(1, streets.size());
    assertEquals("SR-82", streets.get(0));
  }
}
