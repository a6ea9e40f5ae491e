/*
 * Builds the arrival instruction as a DOM element. The superclass records the distance token and,
 * in two of the constructors, the current street. These constructors then append a destination
 * street token and a side token as child elements. toString picks one phrase: the preparation
 * wording first, otherwise a wording based on distance. setFinal keeps the isFinal attribute in
 * step with the boolean field.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgArrive extends DirMsgInBetween
{
	public static final long serialVersionUID = 3472327658763943080L;

	StreetVariableToken m_tokDestStreet;
	SideVariableToken m_tokSide;
	boolean bIsFinal;

	public DirMsgArrive(DistanceVariableToken tokDist, String strDestStreet, int nSide, DocumentImpl proxyDoc)
	{
		this(tokDist, strDestStreet, nSide, proxyDoc, DIR_MSG_ARRIVE);
	}

	public DirMsgArrive(DistanceVariableToken tokDist, String strDestStreet, int nSide, DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, proxyDoc, strDirMsg);
		// Tokens are created in this element's owner document because DOM appendChild rejects
		// nodes that belong to a different document.
		m_tokDestStreet = new StreetVariableToken(strDestStreet, (DocumentImpl) this.getOwnerDocument());
		m_tokSide = new SideVariableToken(nSide, (DocumentImpl) this.getOwnerDocument());
		bIsFinal = false;

		// Append order fixes the XML child order: destination street, then side.
		this.appendChild(m_tokDestStreet);
		this.appendChild(m_tokSide);
	}

	public DirMsgArrive(DistanceVariableToken tokDist,
			String strCurrentStreet,
			String strDestStreet,
			int nSide, DocumentImpl proxyDoc)
	{
		this(tokDist, strCurrentStreet, strDestStreet, nSide, proxyDoc, DIR_MSG_ARRIVE);
	}

	public DirMsgArrive(DistanceVariableToken tokDist,
			String strCurrentStreet,
			String strDestStreet,
			int nSide, DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, strCurrentStreet, proxyDoc, strDirMsg);
		m_tokDestStreet = new StreetVariableToken(strDestStreet, (DocumentImpl) this.getOwnerDocument());
		m_tokSide = new SideVariableToken(nSide, (DocumentImpl) this.getOwnerDocument());
		bIsFinal = false;

		this.appendChild(m_tokDestStreet);
		this.appendChild(m_tokSide);
	}

	public DistanceVariableToken getDistanceToken() { return m_tokDist; }
	public SideVariableToken getSideToken() {return m_tokSide; }

	public boolean isFinal() { return bIsFinal; }
	public void setFinal(boolean b)
	{
		bIsFinal = b;
		// Stored as the text "true" or "false", so the XML reflects each change of the flag.
		setAttribute(IS_FINAL, new Boolean(this.isFinal()).toString());
	}

	public String toString()
	{
		StringBuffer strRetval = new StringBuffer();

		// The fuzzy prefix goes in front of whichever branch follows, with no space after the
		// comma.
		if (isFuzzy())
		{
			strRetval.append("After the Turn,");
		}
		
		// Preparation wins over every distance case, and in that case the side token is left out.
		if(isPreparation())
		{
			strRetval.append("Prepare to Arrive at ");
			strRetval.append(m_tokDestStreet.toString());
		}
		else if (m_tokDist.getDistance() == 0)
		{
			// A distance of exactly 0, or any value below 0.1 such as 0.05, gives "Your
			// Destination (X) is Right After The Turn" followed by the side text. Only 0.1 and
			// above reach the "is in" form.
			strRetval.append("Your Destination (" + m_tokDestStreet.toString() +
				")" + " is Right After The Turn" +
				" " + m_tokSide.toString());
		}
		else if(m_tokDist.getDistance()<0.1)
		{
			strRetval.append("Your Destination (" + m_tokDestStreet.toString() +
			")" + " is Right After The Turn" +
			" " + m_tokSide.toString());
		}
		else
		{
			strRetval.append("Your Destination (" + m_tokDestStreet.toString() +
				")" + " is in " + m_tokDist.toString()
				+ " " + m_tokSide.toString());
		}
		return strRetval.toString();
	}

	public static void main(String[] args)
	{
		DocumentImpl doc = new DocumentImpl();
		// Demo with a distance of 0.5 and side 0: the 0.5 value falls through to the "is in"
		// branch.
		DirMsgArrive arrive = new
			DirMsgArrive(new DistanceVariableToken(.5, false, doc),
			"100 Example Ave",
			0, doc);
		Global.P(3, arrive.toString());
	}
}
