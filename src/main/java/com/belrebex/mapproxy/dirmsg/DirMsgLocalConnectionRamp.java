/*
 * Builds a message for turning onto a connecting ramp and merging onto the next street, for
 * example "Go <distance>, <turn>Milpitas Ramp and Merge to montague". The constructors take either
 * a turn-type number or an angle for the turn token, plus a ramp sign and a next street. They
 * append the turn, sign and next-street tokens after whatever DirMsgInBetween added. toString
 * reads those three tokens, and no constructor leaves any of them null.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgLocalConnectionRamp extends DirMsgInBetween
{
	public static final long serialVersionUID=3238197432723943080l;

	TurnToken           m_tokTurn = null;
	StreetVariableToken m_tokSign = null;
	StreetVariableToken m_tokNextStreet = null;

	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance,
										int    uiTurnType,
										String strSign,
										String strNextStreet,
										DocumentImpl doc)
	{
		this( distance, uiTurnType, strSign, strNextStreet, 
			  doc,
			  "DirMsgLocalConnectionRamp");
	}
	
	/**
	 * This turn-type form builds the sign as a plain StreetVariableToken and takes no current
	 * street. Its text therefore always goes straight from the distance to a bare comma.
	 */
	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance, 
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
		m_tokSign = new StreetVariableToken ( strSign,     (DocumentImpl) this.getOwnerDocument() );
		m_tokNextStreet = new StreetVariableToken ( strNextStreet, (DocumentImpl) this.getOwnerDocument() );
	
		this.appendChild( m_tokTurn );
		this.appendChild( m_tokSign );
		this.appendChild( m_tokNextStreet );
	}	

	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance, 
										double dAngle,
										String strSign,
										String strNextStreet,
										DocumentImpl doc)
	{
		this( distance, dAngle, strSign, strNextStreet,
			  doc,
			  "DirMsgLocalConnectionRamp");
	}
	
	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance, 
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

	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance, 
										String strCurrStreet,
									   	double dAngle,
									   	String strSign,
									   	String strNextStreet,
									   	DocumentImpl doc)
	{
		this( distance, strCurrStreet, dAngle, strSign, strNextStreet,
			  doc,
			  "DirMsgLocalConnectionRamp");
	}
	
	public DirMsgLocalConnectionRamp( 	DistanceVariableToken distance,  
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
	 * Used by both angle forms. The sign here is a SignVariableToken stored in a
	 * StreetVariableToken field, which compiles only because the former is a subtype of the
	 * latter. getSignToken therefore returns either kind, depending on which constructor was used.
	 */
	private void setVariables( double dAngle, String strSign, String strNextStreet)
	{
		m_tokTurn = new TurnToken( dAngle, (DocumentImpl) this.getOwnerDocument() );
		m_tokSign = new SignVariableToken( strSign, (DocumentImpl) this.getOwnerDocument() );
		m_tokNextStreet = new StreetVariableToken( strNextStreet, (DocumentImpl) this.getOwnerDocument() );
	
		this.appendChild( m_tokTurn );
		this.appendChild( m_tokSign );
		this.appendChild( m_tokNextStreet );
	}

	public TurnToken getTurnToken()
	{
		return m_tokTurn;	
	}

	public StreetVariableToken getSignToken()
	{
		return m_tokSign;	
	}

	public StreetVariableToken getStreetToken()
	{
		return m_tokNextStreet;	
	}


	/**
	 * The turn text is appended with no separator before the ramp name, so any spacing comes from
	 * TurnToken.toString.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(32);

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

		// generate the turn description
		sb.append( m_tokTurn.toString() );

		// generate the Ramp description
		if( m_tokSign.toString().length() == 0 )
		     sb.append("a");
	        else 
		     sb.append(m_tokSign.toString());		

		// An empty sign has already produced "a" just above, which gives "<turn>a Ramp and Merge
		// to <street>".
		sb.append( " Ramp and Merge to ");

		sb.append(m_tokNextStreet.toString());	

		return sb.toString();
	}

	/**
	 * Prints a sample through Global.P with 3: a 90 degree angle, a distance token of .5, ramp
	 * "Milpitas" and next street "montague".
	 */
	public static void main( String args[] )
	{
		DocumentImpl doc = new DocumentImpl();
		Global.P( 3, (
				new DirMsgLocalConnectionRamp(
					new DistanceVariableToken( .5, false, doc ),
					90.0,
					"Milpitas",
					"montague", doc
				)).toString() );
	}
	
}
