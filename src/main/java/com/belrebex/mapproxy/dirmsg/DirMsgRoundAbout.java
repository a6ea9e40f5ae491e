/*
 * Builds a roundabout direction node, with or without a street being left. After the base
 * constructor has run, the shared setVariables creates and appends two extra children: an exit
 * token and a next-street token. toString combines the inherited fuzzy, preparation, distance and
 * current-street state with the exit number, rendered as an English ordinal, and the target
 * street.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Round About direction
 */

public class DirMsgRoundAbout extends DirMsgInBetween
{
	public static final long serialVersionUID = 4235087372245723940L;

    /**
     * Holds the exit number, which toString reads back through getExitNumber.
     */
    RoundAboutToken       m_tokRA = null;
    StreetVariableToken   m_tokNextStreet = null;

    public DirMsgRoundAbout(DistanceVariableToken distToken, int raExit, String nextStreet,
                            DocumentImpl doc)
    {
		this(distToken, raExit, nextStreet, doc, "DirMsgRoundAbout");
    }

    public DirMsgRoundAbout(DistanceVariableToken distToken, int raExit, String nextStreet,
                            DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);
        setVariables(raExit, nextStreet);
    }

    public DirMsgRoundAbout(DistanceVariableToken distToken, String fromStreet, int raExit, String nextStreet,
                            DocumentImpl doc)
    {
		this(distToken, fromStreet, raExit, nextStreet, doc, "DirMsgRoundAbout");
    }

    public DirMsgRoundAbout(DistanceVariableToken distToken, String fromStreet, int raExit, String nextStreet,
                            DocumentImpl doc, String tagName)
    {
        super(distToken, fromStreet, doc, tagName);
        setVariables(raExit, nextStreet);
    }

    /**
     * Called after super so that getOwnerDocument is available. It appends the exit token before
     * the street token, which fixes their child order.
     */
    private void setVariables(int raExit, String tonStreet)
    {
        m_tokRA = new RoundAboutToken(raExit, (DocumentImpl)getOwnerDocument());
        m_tokNextStreet = new StreetVariableToken(tonStreet, (DocumentImpl)getOwnerDocument());

        appendChild(m_tokRA);
        appendChild(m_tokNextStreet);
    }


    public RoundAboutToken getRoundAboutToken()
    {
        return m_tokRA;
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

        // For example, distance 400, no current street and exit 3 give "Go <dist>, Enter the
        // Round-about and Take the 3rd Exit To montague".
        strbuf.append("Enter the Round-about and Take the ");
        strbuf.append(getOrderedNumber(m_tokRA.getExitNumber()));
        strbuf.append(" Exit To ");
        strbuf.append(m_tokNextStreet.toString());

        return strbuf.toString();
    }

    /**
     * Starts from "<n>th" and replaces it only for 1, 2 and 3: 1 gives "1st", 4 gives "4th", 0
     * gives "0th" and 12 gives "12th".
     */
    private String getOrderedNumber(int o)
    {
		StringBuffer t = new StringBuffer().append(o).append("th");
		String ut = t.toString();

		switch (o)
		{
			case 1:
				ut = "1st";
				break;
			case 2:
				ut = "2nd";
				break;
			case 3:
				ut = "3rd";
				break;
		}

		return ut;
    }


    public static void main(String argv[])
    {
        DocumentImpl doc = new DocumentImpl();
        DirMsgRoundAbout RA = new DirMsgRoundAbout(new DistanceVariableToken(400, false, doc),
                                                   3, "montague", doc);

		Global.P(3, RA.toString());
    }
}
