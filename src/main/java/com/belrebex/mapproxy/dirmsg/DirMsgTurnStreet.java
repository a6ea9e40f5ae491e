/*
 * Builds a turn-onto-street direction node. After the base constructor receives the distance and,
 * optionally, the street being left, a turn token and a next-street token are appended as children
 * in that order. Constructors taking an int angle build these inline with the int TurnToken
 * constructor, while the double-angle ones share setVariables. toString composes the instruction
 * from the inherited fuzzy, distance, current-street and preparation state, followed by the turn
 * and street text. DirMsgUTurn extends this class and reuses its constructors.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 *  This Class handles the general case of turn onto a <street>
 */

public class DirMsgTurnStreet extends DirMsgInBetween
{
	public static final long serialVersionUID = 458037232572334587L;

    /**
     * Turn derived from the angle; its text is printed immediately before the next street's text.
     */
    TurnToken           m_tokTurn = null;
    StreetVariableToken m_tokNextStreet = null;

    public DirMsgTurnStreet(DistanceVariableToken distToken, int angle,
                            String tonStreet, DocumentImpl doc)
    {
		this(distToken, angle, tonStreet, doc, "DirMsgTurnStreet");
    }

    public DirMsgTurnStreet(DistanceVariableToken distToken, int angle,
                            String tonStreet, DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);

        // Same steps as setVariables, but with an int angle, which selects the int TurnToken
        // constructor.
        m_tokTurn = new TurnToken(angle, (DocumentImpl)getOwnerDocument());
        m_tokNextStreet = new StreetVariableToken(tonStreet, (DocumentImpl)getOwnerDocument());

        appendChild(m_tokTurn);
        appendChild(m_tokNextStreet);
    }

    public DirMsgTurnStreet(DistanceVariableToken distToken, double angle,
                            String tonStreet, DocumentImpl doc)
    {
		this(distToken, angle, tonStreet, doc, "DirMsgTurnStreet");
    }

    public DirMsgTurnStreet(DistanceVariableToken distToken, double angle,
                            String tonStreet, DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);
        setVariables(angle, tonStreet);
    }

    public DirMsgTurnStreet(DistanceVariableToken distToken,
                            String fromStreet,
                            double angle,
                            String tonStreet, DocumentImpl doc)
    {
		this(distToken, fromStreet, angle, tonStreet, doc, "DirMsgTurnStreet");
    }

    public DirMsgTurnStreet(DistanceVariableToken distToken,
                            String fromStreet,
                            double angle, String tonStreet,
                            DocumentImpl doc, String tagName)
    {
        super(distToken, fromStreet, doc, tagName);
        setVariables(angle, tonStreet);
    }

    /**
     * Must run after super so that getOwnerDocument refers to this node's document; the turn token
     * is appended before the street token.
     */
    private void setVariables(double angle, String tonStreet)
    {
        m_tokTurn = new TurnToken(angle, (DocumentImpl)getOwnerDocument());
        m_tokNextStreet = new StreetVariableToken(tonStreet, (DocumentImpl)getOwnerDocument());

        appendChild(m_tokTurn);
        appendChild(m_tokNextStreet);
    }

    public TurnToken getTurnToken()
    {
        return m_tokTurn;
    }

    public StreetVariableToken getStreetToken()
    {
        return m_tokNextStreet;
    }

    public String toString()
    {
        StringBuffer strbuf = new StringBuffer(40);

        if (isFuzzy())
        {
            strbuf.append("After the Turn,");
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

        // Unlike the merge and ramp messages, "Prepare to " comes here after the distance and
        // street clause, directly before the turn text.
        if (isPreparation())
        {
            strbuf.append("Prepare to ");
        }

        // No separator is added, so the turn and street text run together unless the tokens supply
        // spacing. For example, distance 0.5, angle 90 and no current street give "Go <dist>,
        // <turn>el camino real".
        strbuf.append(m_tokTurn.toString());
        strbuf.append(m_tokNextStreet.toString());

        return strbuf.toString();
    }

    public static void main(String argv[])
    {
        DocumentImpl doc = new DocumentImpl();
        DirMsgTurnStreet turn = new DirMsgTurnStreet(new DistanceVariableToken(0.5, false, doc),
                                                     90.00, "el camino real", doc);
        Global.P(3, turn.toString());
    }
}
