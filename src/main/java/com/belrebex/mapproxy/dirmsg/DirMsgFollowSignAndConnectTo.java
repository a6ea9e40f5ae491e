/*
 * Builds a "take the exit and connect" instruction as a DOM element. It holds an exit sign token,
 * a next-street token and, when signage is given, a ramp sign token. It can also hold an inherited
 * current-street token. Each constructor appends the exit sign, then the next street, then passes
 * the signage vector to addingRampSignage. That method stores the vector and, if it is not empty,
 * adds the chosen ramp sign as a last child. toString builds the sentence from whichever of these
 * are present.
 */
package com.belrebex.mapproxy.dirmsg;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgFollowSignAndConnectTo extends DirMsgInBetweenWithExitSign
{
	public static final long serialVersionUID = 347232343356573980L;

	SignVariableToken m_tokExitSign = null;
	SignVariableToken m_tokRampSign = null;
	String m_strRampSign = null;
	StreetVariableToken m_tokNextStreet = null;
	StreetVariableToken m_tokKeep= null;



	public DirMsgFollowSignAndConnectTo(DistanceVariableToken tokDist,
			String strExitSign, String strNextStreet,
 			Vector vSignages,
			DocumentImpl proxyDoc)
	{
		// Latitude and longitude default to 0.0 when the caller gives none.
		this(tokDist, strExitSign, strNextStreet, vSignages, proxyDoc, 0.0, 0.0 ,DIR_MSG_FOLLOW_SIGN_AND_CONNECT);
	}

	public DirMsgFollowSignAndConnectTo(DistanceVariableToken tokDist,
			String strExitSign, String strNextStreet,
			Vector vSignages,
			double dLatitude,double dLongitude,DocumentImpl proxyDoc
			)
	{
		this(tokDist, strExitSign, strNextStreet, vSignages, proxyDoc, dLatitude, dLongitude ,DIR_MSG_FOLLOW_SIGN_AND_CONNECT);
	}

	/**
	 * This overload takes the document before the coordinates, which keeps it apart from the
	 * public overload that takes the coordinates first.
	 */
	public DirMsgFollowSignAndConnectTo(DistanceVariableToken tokDist,
			String strExitSign, String strNextStreet,
			Vector vSignages,
			DocumentImpl proxyDoc,double dLatitude,double dLongitude,String strDirMsg	
			)
	{
		super(tokDist, proxyDoc, strDirMsg);
		m_tokExitSign  = new SignVariableToken(strExitSign, (DocumentImpl) this.getOwnerDocument());
		this.appendChild(m_tokExitSign);
		m_tokNextStreet = new StreetVariableToken(strNextStreet, (DocumentImpl) this.getOwnerDocument());
		this.appendChild(m_tokNextStreet);
		// Must run after the two tokens above are appended, so that the ramp sign, when present,
		// is the last child.
		addingRampSignage(vSignages,proxyDoc);
	}

	public DirMsgFollowSignAndConnectTo(DistanceVariableToken tokDist,
			String strCurrentStreet,
			String strExitSign, String strNextStreet,
			Vector vSignages,
			DocumentImpl proxyDoc)
	{
		this(tokDist, strCurrentStreet, strExitSign, strNextStreet, vSignages, proxyDoc, DIR_MSG_FOLLOW_SIGN_AND_CONNECT);
	}

	public DirMsgFollowSignAndConnectTo(DistanceVariableToken tokDist,
			String strCurrentStreet,
			String strExitSign, String strNextStreet,
			Vector vSignage,
			DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, strCurrentStreet, proxyDoc, strDirMsg);

		m_tokExitSign  = new SignVariableToken(strExitSign, (DocumentImpl) this.getOwnerDocument());
		this.appendChild(m_tokExitSign);
		m_tokNextStreet = new StreetVariableToken(strNextStreet, (DocumentImpl) this.getOwnerDocument());
		this.appendChild(m_tokNextStreet);

		addingRampSignage(vSignage,proxyDoc);
	}


	
	public SignVariableToken getSignToken() { return m_tokExitSign; }
	public StreetVariableToken getStreetToken() { return m_tokNextStreet; }

	private void addingRampSignage(Vector m_vSignages,DocumentImpl proxyDoc)
	{
		// The vector is stored in the inherited field before the chooser runs. A null vector
		// throws NullPointerException at isEmpty. An empty vector adds no ramp token, and toString
		// then omits the "towards" clause.
		this.m_vSignages = m_vSignages;
		if(!m_vSignages.isEmpty())
		{
			// The inherited chooser's result becomes both the kept string and the text of the new
			// token.
			m_strRampSign = decideWhichRampSignToUse();
			m_tokRampSign=  new SignVariableToken(m_strRampSign, (DocumentImpl) this.getOwnerDocument()); 
			this.appendChild(m_tokRampSign);
		}
	}


	public String toString()
	{
		StringBuffer strRetval = new StringBuffer(40);

		if (isFuzzy())
		{
			strRetval.append("After the Turn,");
		}
		
		if(isPreparation())
		{
			strRetval.append("Prepare to ");
		}
		
		// For example, a nonzero distance, current street A, exit sign 12B, next street X and ramp
		// sign Y give "Go <distance> on A, Take the 12B exit and connect to X towards Y sign".
		if( m_tokDist.getDistance() !=0 )
		{
			strRetval.append("Go ");
			strRetval.append(m_tokDist.toString());
		}

		// Without a current street only ", " is added, so a zero distance starts the sentence with
		// a comma after any prefixes.
		if (m_tokCurrentStreet != null)
		{
			strRetval.append(" on ");
			strRetval.append(m_tokCurrentStreet.toString());
			strRetval.append(", ");
		}
		else
			strRetval.append(", ");

		// An empty exit sign switches to the plain "Connect to" wording.
		if(m_tokExitSign.toString().length() > 0)
		{
			strRetval.append("Take the ");
			strRetval.append(m_tokExitSign.toString());
			strRetval.append(" exit and connect to ");
			strRetval.append(m_tokNextStreet.toString());
		}
		else
		{
			strRetval.append("Connect to ");
			strRetval.append(m_tokNextStreet.toString());
		}

		// The null check covers the case where the signage vector was empty and no ramp token was
		// made.
		if(m_tokRampSign!= null && m_tokRampSign.toString().length()>0)
		{
			strRetval.append(" towards ");
			strRetval.append(m_tokRampSign.toString());
			strRetval.append(" sign");
		}
		
		return strRetval.toString();
	}

	


	public static void main(String[] args)
	{
	}
}
