/*
 * Builds a local-street turn message, for example "Go <distance> on <street>, Follow the <sign>
 * sign and <turn><next street>". The constructors take either a turn-type number or an angle, with
 * or without a current street, and pass the distance and current street to DirMsgInBetween. They
 * then create the turn, sign and next-street tokens from the owner document and append them in
 * that order. toString reads all three, and every constructor sets them.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgLocalToLocal extends DirMsgInBetween
{
	public static final long serialVersionUID=45803723232723940l;   
	   
	SignVariableToken 	m_tokSign = null;
	TurnToken           m_tokTurn = null;
	StreetVariableToken m_tokNextStreet = null;

	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								int    uiTurnType,
							   	String strSign,
							   	String strNextStreet,
							   	DocumentImpl doc
						   	)
	{
		this( distance, uiTurnType, strSign, strNextStreet, doc, "DirMsgLocalToLocal");
	}
	
	/**
	 * Unlike the angle forms, this one builds the tokens inline and takes no current street, so
	 * toString always writes a bare comma after the distance.
	 */
	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								int    uiTurnType,
							   	String strSign,
							   	String strNextStreet,
							   	DocumentImpl doc,
							   	String strTagName 
							   )
	{
		super( distance, doc, strTagName );
		//parse the variables
	
		m_tokTurn = new TurnToken( uiTurnType, (DocumentImpl) this.getOwnerDocument() );
		m_tokSign = new SignVariableToken ( strSign,     (DocumentImpl) this.getOwnerDocument() );
		m_tokNextStreet = new StreetVariableToken ( strNextStreet, (DocumentImpl) this.getOwnerDocument() );
	
		this.appendChild( m_tokTurn );
		this.appendChild( m_tokSign );
		this.appendChild( m_tokNextStreet );
	}	

	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								double dAngle,
							   	String strSign,
							   	String strNextStreet,
								DocumentImpl doc
							 )
	{
		this( distance, dAngle, strSign, strNextStreet, doc, "DirMsgLocalToLocal");
	}
	
	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								double dAngle,
							   	String strSign,
							   	String strNextStreet,
							   	DocumentImpl doc,
							   	String strTagName 
							   )
	{
		super( distance, doc, strTagName );
		//parse the variables
		setVariables( dAngle, strSign, strNextStreet);
	}

	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								String strCurrStreet,
								double dAngle,
							   	String strSign,
							   	String strNextStreet,
								DocumentImpl doc
							 )
	{
		this( distance, strCurrStreet, dAngle, strSign, strNextStreet, doc, "DirMsgLocalToLocal");
	}
	
	public DirMsgLocalToLocal( 	DistanceVariableToken distance, 
								String strCurrStreet,
								double dAngle,
							   	String strSign,
							   	String strNextStreet,
							   	DocumentImpl doc,
							   	String strTagName 
							   )
	{
		super( distance, strCurrStreet, doc, strTagName );
		//parse the variables
		setVariables( dAngle, strSign, strNextStreet);
	}
	
	/**
	 * Shared by both angle forms. TurnToken receives the angle itself, so how an angle becomes
	 * turn wording is decided inside TurnToken.
	 */
	private void setVariables( double dAngle, String strSign, String strNextStreet)
	{
		m_tokTurn = new TurnToken( dAngle, (DocumentImpl) this.getOwnerDocument() );
		m_tokSign = new SignVariableToken( strSign,     (DocumentImpl) this.getOwnerDocument() );
		m_tokNextStreet = new StreetVariableToken( strNextStreet, (DocumentImpl) this.getOwnerDocument() );
	
		this.appendChild( m_tokTurn );
		this.appendChild( m_tokSign );
		this.appendChild( m_tokNextStreet );
	}

	public TurnToken getTurnToken()
	{
		return m_tokTurn;	
	}

	public SignVariableToken getSignToken()
	{
		return m_tokSign;	
	}

	public StreetVariableToken getStreetToken()
	{
		return m_tokNextStreet;	
	}


	/**
	 * Uses the same prefix sequence as the other in-between messages: fuzzy, preparation, the
	 * distance only when nonzero, then the current street or a comma.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(40);

		if( isFuzzy() )
			sb.append("After the Turn,");

		if( isPreparation() )
			sb.append("Prepare to ");

		if( m_tokDist.getDistance()!=0 )
		{
			sb.append("Go ");
			sb.append( m_tokDist.toString() );
		}

		if( m_tokCurrentStreet!=null )
		{
			sb.append(" on ");
			sb.append( m_tokCurrentStreet.toString() );
			sb.append(", ");
		}
		else
			sb.append(", ");
	
		// A nonempty sign adds the "Follow the ... sign and" clause ahead of the turn. With an
		// empty sign, the result is just the turn text followed directly by the next street. For
		// example, with zero distance and no current street it reads ", <turn>Montague".
		if( m_tokSign.toString().length() != 0)
		{
			sb.append("Follow the ");
			sb.append(m_tokSign.toString());
			sb.append(" sign and ");
			sb.append( m_tokTurn.toString() );
			sb.append(m_tokNextStreet.toString());
		}else{
			// generate the turn description
			sb.append( m_tokTurn.toString() );
				
			sb.append(m_tokNextStreet.toString());	
		}

		return sb.toString();
	}

	/**
	 * Prints a sample through Global.P with 3: turn type 1, a distance token of .5, sign
	 * "Milpitas" and next street "Montague".
	 */
	public static void main( String args[] )
	{
		DocumentImpl doc = new DocumentImpl();
		Global.P( 3, (
				new DirMsgLocalToLocal(
					new DistanceVariableToken( .5, false, doc ),
					1,
					"Milpitas",
					"Montague", doc
				)).toString() );
	}
	
}
