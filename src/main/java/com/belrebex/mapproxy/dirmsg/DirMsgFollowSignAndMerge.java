/*
 * Builds a "follow the sign and merge" instruction as a DOM element. The superclass holds the
 * distance token and, for the current-street constructors, the current street. Every constructor
 * path appends a sign token and then a next-street token: the lane-number path does this inline,
 * and the other paths do it through setVariables. toString joins the optional fuzzy and
 * preparation prefixes, an optional distance, an optional "on street" part and the follow-sign
 * clause.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgFollowSignAndMerge extends DirMsgInBetween
{
	public static final long serialVersionUID = 3472287475327239480L;

	TurnToken m_tokTurn;
	SignVariableToken m_tokSign;
	StreetVariableToken m_tokNextStreet;

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		int nWhichLane, String strSign, String strNextStreet,
		DocumentImpl proxyDoc)
	{
		this(tokDist, nWhichLane, strSign, strNextStreet, proxyDoc, DIR_MSG_FOLLOW_SIGN_AND_MERGE);
	}

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		int nWhichLane, String strSign, String strNextStreet,
		DocumentImpl proxyDoc, String strDirMsg)
	{
		// Builds the same two tokens as setVariables, in the same order.
		super(tokDist, proxyDoc, strDirMsg);

		m_tokSign = new SignVariableToken(strSign, (DocumentImpl) this.getOwnerDocument());
		m_tokNextStreet = new StreetVariableToken(strNextStreet, (DocumentImpl) this.getOwnerDocument());

		appendChild(m_tokSign);
		appendChild(m_tokNextStreet);
	}

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		double dExitKeepPercentage, String strSign, String strNextStreet,
		DocumentImpl proxyDoc)
	{
		this(tokDist, dExitKeepPercentage, strSign, strNextStreet, proxyDoc, DIR_MSG_FOLLOW_SIGN_AND_MERGE);
	}

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		double dExitKeepPercentage, String strSign, String strNextStreet,
		DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, proxyDoc, strDirMsg);

		setVariables(dExitKeepPercentage, strSign, strNextStreet);
	}

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		String strCurrentStreet,
		double dExitKeepPercentage, String strSign, String strNextStreet,
		DocumentImpl proxyDoc)
	{
		this(tokDist, strCurrentStreet, dExitKeepPercentage, strSign, strNextStreet, proxyDoc, DIR_MSG_FOLLOW_SIGN_AND_MERGE);
	}

	public DirMsgFollowSignAndMerge(DistanceVariableToken tokDist,
		String strCurrentStreet,
		double dExitKeepPercentage, String strSign, String strNextStreet,
		DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, strCurrentStreet, proxyDoc, strDirMsg);

		setVariables(dExitKeepPercentage, strSign, strNextStreet);
	}

	/**
	 * Shared by the constructors that take an exit keep percentage. Tokens come from this
	 * element's owner document so that appendChild accepts them.
	 */
	private void setVariables(double dExitKeepPercentage, String strSign,
		String strNextStreet)
	{
		m_tokSign = new SignVariableToken(strSign, (DocumentImpl) this.getOwnerDocument());
		m_tokNextStreet = new StreetVariableToken(strNextStreet, (DocumentImpl) this.getOwnerDocument());

		// Append order fixes the XML child order: sign, then next street.
		appendChild(m_tokSign);
		appendChild(m_tokNextStreet);
	}

	public TurnToken getTurnToken() { return m_tokTurn; }
	public SignVariableToken getSignToken() { return m_tokSign; }
	public StreetVariableToken getStreetToken() { return m_tokNextStreet; }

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
		
		// Distance text is added only when it is nonzero. Unlike DirMsgExitTo, no separator
		// follows it here, because the next block supplies " on …, " or ", ".
		if( m_tokDist.getDistance() !=0 )
		{
			strRetval.append("Go ");
			strRetval.append(m_tokDist.toString());
		}

		if (m_tokCurrentStreet != null)
		{
			strRetval.append(" on ");
			strRetval.append(m_tokCurrentStreet.toString());
			strRetval.append(", ");
		}
		else
			strRetval.append(", ");

		// The sign is used only when the token, its text and that text's length are all present.
		// Otherwise the generic wording "Follow the Sign And Enter X" is used.
		if (null != m_tokSign && null != m_tokSign.toString() && m_tokSign.toString().length() != 0 )
		{
			strRetval.append("Follow ");
			strRetval.append(m_tokSign.toString());
			strRetval.append(" Sign and Enter ");
			strRetval.append(m_tokNextStreet.toString());
		}
		else
		{
			strRetval.append("Follow the Sign And Enter ");
			strRetval.append(m_tokNextStreet.toString());
		}
		return strRetval.toString();
	}

	public static void main(String[] args)
	{
		DocumentImpl doc = new DocumentImpl();
		// Demo with a distance of 0.5, lane 1, sign Milpitas and next street Montague. The output
		// goes through "Go <distance>" into "Follow Milpitas Sign and Enter Montague".
		DirMsgFollowSignAndMerge merge =
			new DirMsgFollowSignAndMerge( new DistanceVariableToken(0.5, false, doc),
				1, "Milpitas", "Montague", doc);
		Global.P(3, merge.toString());
	}
}
