/*
 * Builds a direction node saying that the current street takes a new name. fromStreet goes both to
 * the base class and into this class's own token, and that token and the new-name token are
 * appended as children in that order. toString reads the inherited fuzzy, distance, current-street
 * and cross-street state around the two names. setPreparation is overridden with an empty body, so
 * calling it on this type changes nothing here.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/**
 *  This message tells that the current street changes its name
 */

public class DirMsgStreetNameChange extends DirMsgInBetween
{
	public static final long serialVersionUID = 458230975723723940L;

        StreetVariableToken   m_tokThisStreet;
	StreetVariableToken   m_tokNextStreet;

        public DirMsgStreetNameChange(DistanceVariableToken distToken, String fromStreet,
			      String toStreet,
                                DocumentImpl doc)
        {
			this(distToken, fromStreet, toStreet, doc, "DirMsgStreetNameChange");
        }

        public DirMsgStreetNameChange(DistanceVariableToken distToken, String fromStreet,
			      String toStreet,
                                DocumentImpl doc,
                                String tagName)
        {
            super(distToken, fromStreet, doc, tagName);

            m_tokThisStreet = new StreetVariableToken(fromStreet, (DocumentImpl)getOwnerDocument());
            m_tokNextStreet = new StreetVariableToken(toStreet, (DocumentImpl)getOwnerDocument());

            appendChild(m_tokThisStreet);
            appendChild(m_tokNextStreet);
        }

        /**
         * Returns the inherited current-street token, not the m_tokThisStreet field, although both
         * come from fromStreet.
         */
        public StreetVariableToken getCurrStreetToken()
        {
		return m_tokCurrentStreet;
        }

        public StreetVariableToken getNextStreetToken()
        {
		return m_tokNextStreet;
        }

        public String toString()
        {
		StringBuffer strbuf = new StringBuffer(40);
		// The fuzzy branch uses the inherited current-street token without a null check, so a
		// fuzzy message needs one.
		if (isFuzzy())
		{
		    strbuf.append("After turning to ");
		    strbuf.append(m_tokCurrentStreet.toString());
		    strbuf.append(", ");
		}
		if (isPreparation())
		    strbuf.append("Prepare to ");
		if (m_tokDist.getDistance() != 0)
		{
		    strbuf.append("Go ");
		    strbuf.append(m_tokDist.toString());
		}
		// Always appended. For example, distance 0.5 gives "Go <dist>, montague Becomes san
		// tomas", followed by " after crossing X" when a cross street is set.
		strbuf.append(", ");
		strbuf.append(m_tokThisStreet.toString());
		strbuf.append(" Becomes ");
		strbuf.append(m_tokNextStreet.toString());
		if (null != getCrossStreetToken()) {
		    strbuf.append(" after crossing ");
		    strbuf.append(getCrossStreetToken().toString());
		}
		return strbuf.toString();
        }

        public void setPreparation()
        {
        }

        public static void main(String argv[])
        {
	    DocumentImpl doc = new DocumentImpl();
	    DirMsgStreetNameChange straight =
				new DirMsgStreetNameChange(new DistanceVariableToken(0.5, false, doc),
							   "montague",
							   "san tomas", doc);
	    Global.P(3, straight.toString());
        }
}
