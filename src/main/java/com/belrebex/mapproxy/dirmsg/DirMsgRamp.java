/*
 * Builds a ramp direction node. The base class receives the distance and, in two constructors, the
 * street being left; a turn token and a sign token for the ramp's destination are then appended as
 * children in that order. Constructors taking an int side call the int TurnToken constructor,
 * while those with a fromSign pass a double. toString assembles the English instruction from the
 * inherited state and these two tokens.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Ramp direction
 */

public class DirMsgRamp extends DirMsgInBetween
{
	public static final long serialVersionUID = 45803235432983940L;

    /**
     * Turn side or angle, printed directly before the ramp sign text.
     */
    TurnToken             m_tokTurn = null;
    /**
     * Ramp destination sign; empty text switches toString to the generic "a Ramp" wording.
     */
    StreetVariableToken   m_tokSign = null;

    public DirMsgRamp(DistanceVariableToken distToken, int right, String nextSign,
                      DocumentImpl doc)
    {
		this(distToken, right, nextSign, doc, "DirMsgRamp");
    }

    public DirMsgRamp(DistanceVariableToken distToken, int right, String nextSign,
                      DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);

        m_tokTurn = new TurnToken(right, (DocumentImpl)getOwnerDocument());
        m_tokSign = new StreetVariableToken(nextSign, (DocumentImpl)getOwnerDocument());

        appendChild(m_tokTurn);
        appendChild(m_tokSign);
    }

    public DirMsgRamp(DistanceVariableToken distToken, String fromSign, double right,
                      String nextSign,
                      DocumentImpl doc)
    {
		this(distToken, fromSign, right, nextSign, doc, "DirMsgRamp");
    }

    public DirMsgRamp(DistanceVariableToken distToken, String fromSign, double right,
                      String nextSign,
                      DocumentImpl doc, String tagName)
    {
        super(distToken, fromSign, doc, tagName);

        // Tokens are built from the owner document so that they can be appended to this node.
        m_tokTurn = new TurnToken(right, (DocumentImpl)getOwnerDocument());
        m_tokSign = new StreetVariableToken(nextSign, (DocumentImpl)getOwnerDocument());

        appendChild(m_tokTurn);
        appendChild(m_tokSign);
    }


    public StreetVariableToken getSignToken()
    {
        return m_tokSign;
    }

    public TurnToken getTurnToken()
    {
        return m_tokTurn;
    }

    public String toString()
    {
        StringBuffer strbuf = new StringBuffer(32);

        if (isFuzzy())
        {
            strbuf.append("After the Turn,");
        }

        if (isPreparation())
        {
            strbuf.append("Prepare to ");
        }

        if (m_tokDist.getDistance() != 0)
        {
            strbuf.append("Go ");
            strbuf.append(m_tokDist.toString());
        }

        if (m_tokCurrentStreet != null)
        {
            strbuf.append(" on ");
            strbuf.append(m_tokCurrentStreet.toString());
            strbuf.append(", ");
        }
        else
        {
            strbuf.append(", ");
        }

		strbuf.append(m_tokTurn.toString());
		// Empty sign text gives "<turn> a Ramp". Otherwise the result is "<turn>Oakland Ramp",
		// with the sign text joined to the turn text and no separator added here.
		if (m_tokSign.toString().length() == 0)
			strbuf.append(" a Ramp");
		else
			strbuf.append(m_tokSign.toString()).append(" Ramp");

        return strbuf.toString();
    }

    public static void main(String argv[])
    {
        DocumentImpl doc = new DocumentImpl();
        DirMsgRamp rightRamp = new DirMsgRamp(new DistanceVariableToken(0.5, false, doc),
                                              1, "Oakland", doc);

		Global.P(3, rightRamp.toString());
    }
}
