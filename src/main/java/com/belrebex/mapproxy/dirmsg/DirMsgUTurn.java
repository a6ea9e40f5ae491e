/*
 * Builds a U-turn direction on top of DirMsgTurnStreet, always with the tag "DirMsgUTurn". It
 * optionally appends a cross-street token after the inherited turn and street children. toString
 * prints only the U-turn wording; the inherited turn and next-street tokens do not appear in its
 * text.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

	/**
	* This class handles the case of a uturn
	*/

	public class DirMsgUTurn extends DirMsgTurnStreet
	{
		public static final long serialVersionUID = 875743037232723940L;

		/**
		 * Null unless a constructor taking crossStreet ran; in that case toString says "at
		 * <cross>" instead of "when possible".
		 */
		CrossStreetToken m_tokCrossStreet = null;

		public DirMsgUTurn(DistanceVariableToken distance, double angle, String nextStreet, DocumentImpl doc)
		{
			super(distance, angle, nextStreet, doc, "DirMsgUTurn");
		}

		public DirMsgUTurn(DistanceVariableToken distance, double angle, String nextStreet, String crossStreet, DocumentImpl doc)
		{
			super(distance, angle, nextStreet, doc, "DirMsgUTurn");
			m_tokCrossStreet = new CrossStreetToken(crossStreet, (DocumentImpl)getOwnerDocument());
			appendChild(m_tokCrossStreet);
		}

		public DirMsgUTurn(DistanceVariableToken distance, String currentStreet, double angle, String nextStreet, DocumentImpl doc)
		{
			super(distance, currentStreet, angle, nextStreet, doc, "DirMsgUTurn");
		}

		public DirMsgUTurn(DistanceVariableToken distance, String currentStreet, double angle, String nextStreet, String crossStreet, DocumentImpl doc)
		{
			super(distance, currentStreet, angle, nextStreet, doc, "DirMsgUTurn");
			m_tokCrossStreet = new CrossStreetToken(crossStreet, (DocumentImpl)getOwnerDocument());
			appendChild(m_tokCrossStreet);
		}

		public String toString()
		{
			StringBuffer strbuf = new StringBuffer(60);
			if (isFuzzy())
				strbuf.append("After the Turn,");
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
			if (isPreparation())
				strbuf.append("Prepare to ");
			// For example, zero distance, no current street, no preparation and no cross street
			// give ",  make a U-turn when possible".
			strbuf.append(" make a U-turn ");
			if (null != m_tokCrossStreet)
				strbuf.append("at "+ m_tokCrossStreet.toString());
			else
				strbuf.append("when possible");
			return strbuf.toString();
		}
	 } // end class
