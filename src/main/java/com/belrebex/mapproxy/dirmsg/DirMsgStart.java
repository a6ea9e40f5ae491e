/*
 * Builds the first direction of a route as a DOM node. The constructor appends, in order, tokens
 * for the starting street, heading, cross street ahead, opposite cross street and turn angle. The
 * shorter constructors supply an empty opposite cross street, angle -1 and the tag "DirMsgStart".
 * toString turns the tokens into a start sentence and adds the toward and wrong-direction clauses
 * only when their street text is non-blank; getGluePhrase reports "NONE".
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 *   This Class handles the Start Case
 */

public class DirMsgStart extends AbstractDirMsgStart
{
		public static final long serialVersionUID = 458037232762723556L;

        StreetVariableToken     m_tokCurrStreet;
        HeadingToken            m_tokHeading;
        StreetVariableToken     m_tokNextCrossStreet;
        /**
         * Cross street behind the start; its text decides whether toString adds the U-turn
         * warning.
         */
        CrossStreetToken        m_tokOppositeCrossStreet = null;
        TurnToken               m_tokTurn = null;

        public DirMsgStart(String fromStreet, double heading,
                                  String tonCrossStreet,
                                  DocumentImpl doc)
        {
		    // Passes "" and -1, so in this form the wrong-direction clause is left out whenever
		    // that token's text trims to empty.
		    this(fromStreet, heading,
			tonCrossStreet, "", -1, doc, "DirMsgStart");
        }

        public DirMsgStart(String fromStreet, double heading,
				   String tonCrossStreet,
				   String oppositeCrossStreet,
				   double angle,
				   DocumentImpl doc)
        {
			this(fromStreet, heading,
			tonCrossStreet, oppositeCrossStreet, angle ,doc, "DirMsgStart");
        }

        public DirMsgStart(String fromStreet, double heading,
                                  String tonCrossStreet,
				   String oppositeCrossStreet,
				   double angle,
                                  DocumentImpl doc, String tagName)
        {
            // Tokens are created after super from the owner document and appended in the order
            // listed, which becomes their child order in the element.
            super(doc, tagName);

            m_tokCurrStreet = new StreetVariableToken(fromStreet, (DocumentImpl)getOwnerDocument());
            appendChild(m_tokCurrStreet);

            m_tokHeading = new HeadingToken(heading, (DocumentImpl)getOwnerDocument());
            appendChild(m_tokHeading);

            m_tokNextCrossStreet = new StreetVariableToken(tonCrossStreet, (DocumentImpl)getOwnerDocument());
            appendChild(m_tokNextCrossStreet);

	    m_tokOppositeCrossStreet = new CrossStreetToken(oppositeCrossStreet, (DocumentImpl) getOwnerDocument());
	    appendChild(m_tokOppositeCrossStreet);

	    m_tokTurn = new TurnToken(angle, (DocumentImpl)getOwnerDocument());
	    appendChild(m_tokTurn);
	}

        public StreetVariableToken getCurrentStreetToken()
        {
		return m_tokCurrStreet;
        }

        public HeadingToken getHeadingToken()
        {
		return m_tokHeading;
        }

        public StreetVariableToken getCrossStreetToken()
        {
		return m_tokNextCrossStreet;
        }

	public StreetVariableToken getOppositeCrossStreetToken()
	{
		return m_tokOppositeCrossStreet;
        }

	public String getGluePhrase()
	{
		return "NONE";
	}

        public String toString()
        {
		    StringBuffer strbuf = new StringBuffer(32);

		    strbuf.append("Start From ");
		    strbuf.append(m_tokCurrStreet.toString());
		    strbuf.append(" and ");
		    strbuf.append(m_tokHeading.toString());
                    // Both optional clauses test trimmed text, so a whitespace-only street counts
                    // as missing. For example, "whisman", heading 3, "middle field" and no
                    // opposite text give "Start From whisman and <heading> Toward middle field".
                    if (!m_tokNextCrossStreet.toString().trim().equals(""))
                    {
		          strbuf.append(" Toward ");
		          strbuf.append(m_tokNextCrossStreet.toString());
                    }
		    if (!m_tokOppositeCrossStreet.toString().trim().equals(""))
		    {
		         strbuf.append("; if hit ");
		         strbuf.append(m_tokOppositeCrossStreet.toString());
		         strbuf.append(" Wrong Direction!! make a U-turn or pull over for next instruction");
		    }

		    return strbuf.toString();
        }

        public static void main(String argv[])
        {
		DocumentImpl doc = new DocumentImpl();
		DirMsgStart startMsg1 = new DirMsgStart("whisman", 3, "middle field", doc);
		Global.P(3, startMsg1.toString());
		DirMsgStart startMsg =
			    new DirMsgStart("whisman", 3, "middle field",
					    "Opposite2", 90, doc);
		Global.P(3, startMsg.toString());
        }
}
