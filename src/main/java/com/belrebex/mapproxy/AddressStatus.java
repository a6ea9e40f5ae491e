package com.belrebex.mapproxy;

import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;

import java.util.StringTokenizer;

/**
 * This class encapsulates address status information
 */
public class AddressStatus
{
  /*
   * Private data members
   */
  private ProxyAddress[] m_Addresses;
  private int            m_Status;
  private String         m_Explanation;
  private int            m_iterCurrent;
	private String strHTML = new String(); 
	
	public void setHTMLMessage(String strHTML){
		this.strHTML = strHTML;	
	}
	
	public String getHTMLMessage(){
		return(strHTML);
	}


  /* ******************* Constructors ************************************** */

  /**
   * Default Constructor
   */
  public AddressStatus()
  {
  }

 
  /**
  * Constructor with nStatus and ProxyAddress array
  */
  public AddressStatus(int nStatus, ProxyAddress[] addresses)
  {
    this.m_Status = nStatus ;
    this.m_Addresses = addresses;
    // Out-of-range codes leave the explanation null here, whereas setStatus gives them a generated
    // text.
    if (nStatus >= 0 && nStatus < ProxyAddress.strErrorMsgTable.length)
    {
      this.m_Explanation = ProxyAddress.strErrorMsgTable[nStatus];
    }
  }

 
  /**
  * Constructor with nStatus, ProxyAddress[] and String
  */
  public AddressStatus(int nStatus, ProxyAddress[] addresses, String explanation)
  {
    this.m_Status = nStatus ;
    this.m_Addresses = addresses;
    this.m_Explanation = explanation;
  }

  /* **************** End of constructors ************************* */

  
 //Getters and Setters
 
  /**
  * Get status 
  */
  public int getStatus()
  {
    return this.m_Status;
  }

 
  /**
  * This method sets the status
  */
  public void setStatus(int nStatus)
  {
    
    this.m_Status = nStatus;
    
    if ( nStatus < 0 || nStatus >= ProxyAddress.strErrorMsgTable.length)
    {
      // For example, status 99 with a shorter table gives "Unknown status code (99)".
      m_Explanation = "Unknown status code (" + nStatus + ")";
    }
    else
    {
	    this.m_Explanation = ProxyAddress.strErrorMsgTable[nStatus];
    }
  }

  
  /**
  * Set ProxyAddress array
  */
  public void setAddresses(ProxyAddress[] addresses)
  {
    this.m_Addresses = addresses;
  }

  /**
   * Return TRUE if the status code indicates a successful validation
   * FALSE otherwise.
   */
  public boolean strictIsSuccessful()
  {
    // Only 0, 1 and 12 count; every code accepted here is also accepted by isSuccessful.
    switch ( m_Status )
    {
      case 0:
      case 1:
      case 12:
        return true;

      default:
        return false;
    }
  }

  /**
   * Return TRUE if the status code indicates a successful validation
   * (Or some form of partial success.)
   * FALSE otherwise( error) 
   */
  public boolean isSuccessful()
  {
    // Each code list below is independent, so changing one check does not change the others.
    switch ( m_Status )
    {
      case 0:
      case 1:
      case 2:
      case 4:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
        return true;

      default:
        return false;
    }
  }

  /**
	* Return TRUE if status code indicates valid address for
	* street prefix search, FALSE otherwise.
	*/
	public boolean isValidForStreetPrefixSearch()
	{
    // This check also accepts 3, 5 and 8, which isSuccessful rejects.
    switch ( m_Status )
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      return true;

      default:
        return false;
    }
  }

  /**
	* Return TRUE if status code indicates valid address for
	* Driving directions, FALSE otherwise.
	*/
  public boolean isValidForDD()
  {
    switch ( m_Status )
    {
      case 0:
      case 2:
      case 11:
      case 12:
      return true;
      default:
        return false;
    }
  }

  /**
	* Return TRUE if status code indicates valid address for
	* yellow pages, FALSE otherwise.
	*/
  public boolean isValidForYP()
  {
    switch ( m_Status )
    {
      case 0:
      case 2:
      case 4:
      case 11:
      case 12:
      return true;
      default:
        return false;
    }
  }

  /**
	* Return TRUE if status code indicates valid address for
	* the address book, FALSE otherwise.
	*/
  public boolean isValidForAB()
  {
    switch ( m_Status )
    {
      case 0:
      case 2:
      case 4:
      case 11:
      return true;
      default:
        return false;
    }
  }

  /**
	* Return TRUE if status code indicates valid address for
	* MSG. FALSE otherwise.
	*/
  public boolean isValidForMsg()
  {
    switch ( m_Status )
    {
      case 0:
      case 2:
      case 11:
      case 12:
      return true;
      default:
        return false;
    }
  }

  /**
	* Get explanation
	*/
  public String getExplanation()
  {
    return this.m_Explanation;
  }

  /**
	* Get the ProxyAddress belonging at the given index, or null
	*/
  public ProxyAddress getAddressAt(int ix)
  {
    ProxyAddress theAddress = null;
    // Only a null or empty array is guarded; ix must lie within 0 to getNumAddresses()-1 or the
    // array access throws.
    if ( m_Addresses != null && m_Addresses.length > 0 )
      theAddress = m_Addresses[ix];
    return theAddress;
  }

  /**
	* Iterator to get first ProxyAddress
	*/
  public ProxyAddress getFirstAddress()
  {
    ProxyAddress theAddress = null;
    if ( m_Addresses != null && m_Addresses.length > 0 )
    {
      // The instance holds a single cursor, so any interleaved walks over the same object move it
      // together.
      m_iterCurrent = 0;
      // After this call the cursor is 1, so the next getNextAddress returns the second entry.
      theAddress = m_Addresses[m_iterCurrent++];
    }
    return theAddress;
  }

  /**
	* Iterator to get following ProxyAddress
	*/
  public ProxyAddress getNextAddress()
  {
    ProxyAddress theAddress = null;
    // Without a prior getFirstAddress the cursor starts at its default 0; past the end this
    // returns null.
    if ( m_Addresses != null && m_Addresses.length > m_iterCurrent)
      theAddress = m_Addresses[m_iterCurrent++];
    return theAddress;
  }

  /**
	* Get address array
	*/
  public ProxyAddress[] getAddresses()
  {
    // The internal array itself is returned, so changes made by the caller affect this object.
    return m_Addresses;
  }

  /**
   * Get the number of addresses in m_Addresses
   */
  public int getNumAddresses()
  {
    int numAddresses = 0;
    if ( m_Addresses != null )
      numAddresses = m_Addresses.length;
    return numAddresses;
  }

  /**
	* Parse addresses from DDS response.
	*/
  public static AddressStatus parseValidateResponse( String strResponse,
                                                     ProxyAddress address)
  {
    String strErrMsg = "";
    // A null or blank response still returns the caller's address as the single candidate, with
    // status 3.
    if(strResponse == null || strResponse.trim().equals("")){
      ProxyAddress [] proxyAddresses = new ProxyAddress[1]; 
      proxyAddresses[0] = address; 
      return new AddressStatus(ProxyAddress.NOT_FOUND, proxyAddresses, "DDS returned blank");
    }
    int nNumCands = 0; /* number of candidates including the original input address */
    ProxyAddress[] theAddresses;
    StringTokenizer strToken;
    int nErrCode = 0;
    String strValidateValues;
    String strStatus = "";

    // Some Error handling
    if ( strResponse.length() <= 0)
    {
      return new AddressStatus(ProxyAddress.NOT_FOUND, null, "");
    }    

    // Parse first entry 
    int index = strResponse.indexOf("S=Error%N=");
    if ( index >= 0)  // Error - parse error message
    {
      // Adding 7 skips "S=Error", so the first token is "%N=..." and is discarded below.
      strValidateValues = strResponse.substring (7 + index);
      strToken = new StringTokenizer(strValidateValues, "|");
      strToken.nextToken(); /* no need to use */

      if (strToken.hasMoreTokens())
      {
            String strWholeErr = strToken.nextToken();
            strStatus = ProxyUtility.parseToken(strWholeErr, "%ErrCode=", "%|");
            // A non-numeric ErrCode throws NumberFormatException out of this method.
            nErrCode = Integer.parseInt(strStatus);
            strErrMsg = ProxyUtility.parseToken(strWholeErr, "%ErrMsg=", "%|");
      }

      return new AddressStatus(nErrCode, null, strErrMsg);
    }

    // No Error - parse address data
    index = strResponse.indexOf("S=OK%N=");
		if ( index < 0 )
		{
			return new AddressStatus(ProxyAddress.NOT_FOUND, null, "Ill-formated DDS message");
		}
    // Adding 7 skips "S=OK%N=", so the first token is the bare count, e.g. "3".
    strValidateValues = strResponse.substring (7 + index);

    // Read number of candidates(len-followed by value)
    strToken = new StringTokenizer(strValidateValues, "|");
    // The count includes the input address, so N=3 yields 2 candidates after the decrement.
    nNumCands = Integer.parseInt(strToken.nextToken());

    /* Subtract 1 since we don't return the address we're sent */
    nNumCands--;

    // An N of 0 or 1 leaves no candidates and gives status 3.
    if ( nNumCands <= 0 )
    {
      return new AddressStatus(ProxyAddress.NOT_FOUND, null, "");
    }

		// The token after the count holds the ErrCode and ErrMsg shared by every candidate.
		if (strToken.hasMoreTokens())
		{
			String strWholeErr = strToken.nextToken();
			nErrCode = Integer.parseInt(ProxyUtility.parseToken(strWholeErr, "%ErrCode=", "%|"));
			strErrMsg = ProxyUtility.parseToken(strWholeErr, "%ErrMsg=", "%|");
		}

		/* Allocate ProxyAddress array */
		theAddresses = new ProxyAddress[nNumCands];

		/* For each candidate */
		for ( int ixCand = 0; ixCand < theAddresses.length; ixCand++)
		{
			// When there are fewer tokens than the count, the remaining slots are filled with the
			// input address instead of null.
			if ( strToken.hasMoreTokens() )
			{
				/* Create and parse ProxyAddress object */
				theAddresses[ixCand] = ProxyAddress.parseDDSToken( strToken.nextToken());
				// A code outside strErrorMsgTable gets "Unknown status code (n)", as in setStatus.
				theAddresses[ixCand].setErrorCodeAutoMsg(nErrCode);
			}
			else /* Better to return address passed than null */
				theAddresses[ixCand] = address;
		}

    return new AddressStatus( nErrCode, theAddresses, strErrMsg);
  } // ParseValidateResponse


}
