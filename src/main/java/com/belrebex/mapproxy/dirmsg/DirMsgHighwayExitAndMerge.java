package com.belrebex.mapproxy.dirmsg;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;

/****************************************************
 *
 * This direction message class is used whenever a driver
 * is already on a hightway, and wants to go to another highway
 * It translates into:
 * "Take the <Highway Exit>, and Follow the <xxx> Signages and 
 *  Merge to <xxx> Highway to Go <DIR>
 *
 ****************************************************/


public class DirMsgHighwayExitAndMerge extends DirMsgInBetweenWithExitSign
{
	public static final long serialVersionUID=34745632743080l;

	/**
	 * Merge band half-width in degrees. Only the lower bound in addingTurnOrMergeToken uses it;
	 * the upper bound there is the literal 320, so changing this value alone does not move that
	 * bound.
	 */
	final double MAX_ANGLE_FOR_MERGE = 40.0;
	
	SignVariableToken 	m_tokExitSign = null;
	String 				m_strRampSign = null;
	StreetVariableToken m_tokNextStreet = null;
	TurnToken 			m_tokTurn = null;

	MergeToken m_tokMerge = null;
	
	/**
	 * Tells toString which of m_tokTurn and m_tokMerge to read. Every constructor sets exactly one
	 * of the two tokens to match this flag.
	 */
	boolean m_bMergeToLocal = true;
	
	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
										String strExitSign,
										int    uiTurnType,
										String strNextStreet,
										Vector 	vSignages,
										DocumentImpl doc)
	{
		this( dist, strExitSign, uiTurnType, strNextStreet, vSignages, doc, "DirMsgHighwayExitAndMerge");
	}
	
	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
										String strExitSign,
										int    uiTurnType,
										String strNextStreet,
										Vector 	vSignages,
										DocumentImpl doc,
										String strTagName 
										)
	{
		super( dist, doc, strTagName );
		//parse the variables

		//parse the exit sign
		m_tokExitSign = new SignVariableToken( strExitSign,
											   (DocumentImpl) this.getOwnerDocument() );
		// After the distance token and any current street, children go in this order: exit sign,
		// next street, ramp signage, then the turn token when there is one.
		this.appendChild( m_tokExitSign );		


		m_tokNextStreet = new StreetVariableToken ( strNextStreet, 
													(DocumentImpl) this.getOwnerDocument() );
		this.appendChild( m_tokNextStreet );
		
		//add ramp signage
		addingRampSignage( vSignages, doc );

		//add the turn token, if it doesn't turn too much, just merge
		if( uiTurnType >1 && uiTurnType < 7 )
		{
			// Turn types 2 through 6 get a turn token. Types 0, 1 and 7 or more fall through to a
			// merge.
			m_tokTurn = new TurnToken( uiTurnType, 
												(DocumentImpl) this.getOwnerDocument() );
			this.appendChild( m_tokTurn );

			m_bMergeToLocal = false;
		} else
		{
			// The merge token is read only by toString and is never appended, so a merge adds no
			// turn child to the XML.
			m_tokMerge = new MergeToken( doc );

			m_bMergeToLocal = true;
		}					
	
	}	

	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
										String strExitSign,
										double dAngle,
										String strNextStreet,
										Vector 	vSignages,
										DocumentImpl doc)
	{
		this( dist, strExitSign, dAngle, strNextStreet, vSignages, doc, "DirMsgHighwayExitAndMerge");
	}
	
	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
										String strExitSign,
										double dAngle,
										String strNextStreet,
										Vector 	vSignages,
										DocumentImpl doc,
										String strTagName 
										)
	{
		super( dist, doc, strTagName );
		//parse the variables

		//parse the exit sign
		m_tokExitSign = new SignVariableToken( strExitSign,
											   (DocumentImpl) this.getOwnerDocument() );
		this.appendChild( m_tokExitSign );		


		m_tokNextStreet = new StreetVariableToken ( strNextStreet, 
													(DocumentImpl) this.getOwnerDocument() );
		this.appendChild( m_tokNextStreet );
		
		//add ramp signage
		addingRampSignage( vSignages, doc );

		//add the turn token, if it doesn't turn too much, just merge
		addingTurnOrMergeToken( dAngle, doc );
	}

	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
									    String strCurrStreet,
										String strExitSign,
										double dAngle,
										String strNextStreet,
										Vector 	vSignages,
										DocumentImpl doc)
	{
		this( dist, strCurrStreet, strExitSign, dAngle, strNextStreet, vSignages, doc, "DirMsgHighwayExitAndMerge");
	}

	public DirMsgHighwayExitAndMerge( 	DistanceVariableToken dist, 
										String strCurrStreet, 
										String strExitSign,
										double dAngle,
										String strNextStreet,
										Vector  vSignages,
										DocumentImpl doc,
										String strTagName 
										)
	{
		super( dist, strCurrStreet, doc, strTagName );

		//parse the exit sign
		m_tokExitSign = new SignVariableToken( strExitSign,
											   (DocumentImpl) this.getOwnerDocument() );
		this.appendChild( m_tokExitSign );		


		m_tokNextStreet = new StreetVariableToken ( strNextStreet, 
													(DocumentImpl) this.getOwnerDocument() );
		this.appendChild( m_tokNextStreet );

		//add ramp signage
		addingRampSignage( vSignages, doc );
	
	
		//add the turn token, if it doesn't turn too much, just merge
		addingTurnOrMergeToken( dAngle, doc );
	}
	
	public SignVariableToken   getSignToken()
	{
		return m_tokExitSign;
	}

	public StreetVariableToken getStreetToken()
	{
		return m_tokNextStreet;
	}

	public TurnToken getTurnToken()
	{
		return m_tokTurn;
	}
	
	public Vector 			   getSignages()
	{
		return this.m_vSignages;	
	}
	
	/**
	 * vSignages must not be null, since it is stored as given and isEmpty is called on it. An
	 * empty vector leaves m_strRampSign null and adds no UsHighwaySign element.
	 */
	private void addingRampSignage( Vector vSignages, DocumentImpl doc)
	{
		this.m_vSignages = vSignages;

		if( !m_vSignages.isEmpty() )
		{

			// find the ramp signage to use
			m_strRampSign = decideWhichRampSignToUse();

			// add the ramp signage
			ElementImpl elem = new ElementImpl( doc, "UsHighwaySign" );	
			elem.setAttribute( "us_highway_sign", m_strRampSign );

			this.appendChild( elem );
		}	
	}

	/**
	 * Negative angles are shifted by 360 once, so -30 becomes 330 and falls in the merge band.
	 * Both limits are inclusive: 40 and 320 merge, while 40.1 and 319.9 turn.
	 */
	private void addingTurnOrMergeToken( double dAngle, DocumentImpl doc)
	{
			if( dAngle < 0 )
				dAngle += 360;

			//if the angle is within 40 degrees of straight ahead, just merge, otherwise, turn
			if( dAngle <= MAX_ANGLE_FOR_MERGE || (320.0<= dAngle) )	
			{
				m_tokMerge = new MergeToken( doc );
	
				m_bMergeToLocal = true;
			} else
			{
				m_tokTurn = new TurnToken( dAngle, 
										   (DocumentImpl) this.getOwnerDocument() );
				this.appendChild( m_tokTurn );
				
				m_bMergeToLocal = false;
			}
	}

	
	/**
	 * With exit sign, ramp sign and next street this reads "Go <dist> on <street>, Take the <exit>
	 * exit, then follow the <ramp> sign; <turn or merge><next street>". m_tokNextStreet is always
	 * dereferenced, so every constructor must set it.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);

		if( isFuzzy() )	
			sb.append("After the Turn,");
		
		if ( isPreparation() )
			sb.append("Prepare to ");

		if( m_tokDist.getDistance()!=0 )
		{
			sb.append("Go ");
			sb.append( m_tokDist.toString() );
		}

		// The comma is appended whether or not a current street exists.
		if( m_tokCurrentStreet!=null )
		{
			sb.append(" on ");
			sb.append( m_tokCurrentStreet.toString() );
			sb.append(", ");
		}
		else
			sb.append(", ");
	
		// generate the exit sign description
		if( null != m_tokExitSign &&
			null != m_tokExitSign.toString() &&
			m_tokExitSign.toString().length() > 0 
		  )
		{
			sb.append( "Take the " );
			sb.append( m_tokExitSign.toString() );
			sb.append( " exit" );


			// generate the ramp sign description
			if( null != m_strRampSign &&
				m_strRampSign.length() > 0 
			  )
			{
				sb.append( ", then follow the " );
				sb.append( m_strRampSign );
				sb.append( " sign" );
			}
		} 
		else
		{
			// With no exit sign, the ramp sign is used as the exit name, then the next street
			// name. If all three are empty, no exit clause is written.
			if( null != m_strRampSign &&
				m_strRampSign.length() > 0 
			  )
			{
				sb.append( "Take the " );
				sb.append( m_strRampSign );
				sb.append( " exit" );
			} else if (m_tokNextStreet.toString().length() != 0) {
				sb.append( "Take the " );
				sb.append( m_tokNextStreet.toString() );
				sb.append( " exit" );				
			}
		}	

		// generate the turn description
		if( m_tokNextStreet.toString().length()==0 )
		{
			// An empty next street skips the turn or merge text entirely.
			if( !sb.toString().endsWith(", ") )
				sb.append("; ");
			sb.append("Merge to a local street");
		} else
		{
			sb.append("; ");
		
			// m_tokTurn is non-null exactly when this flag is false, and m_tokMerge exactly when
			// it is true.
			if( !m_bMergeToLocal )
			{
				sb.append( m_tokTurn.toString() );
			} else
			{
				sb.append( m_tokMerge.toString() );
			}
	
			sb.append( m_tokNextStreet.toString() );
		}
		
		return sb.toString();
	}

	public static void main( String args[] )
	{
	}
}
