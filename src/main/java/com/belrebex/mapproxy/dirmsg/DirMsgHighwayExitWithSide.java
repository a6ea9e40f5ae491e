/*
 * Builds the message for taking a highway exit on a given side, in the form "Go <distance> on
 * <street>, Take the <sign> Exit <side>". Each constructor passes the distance, and optionally the
 * current street, up to DirMsgInBetween. It then calls setVariables to create the sign and side
 * tokens and append them as child nodes. The constructors that take an angle first turn it into a
 * side with determineSide. toString reads both tokens, and every constructor sets them.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

/*****************************************************************
 * The format is 
 * " Take the <sign> Exit on <DIR> 
 ***************************************************************/

public class DirMsgHighwayExitWithSide extends DirMsgInBetween
{
	public static final long serialVersionUID=334472290237423080l;

	SignVariableToken 		m_tokSign;
	SideVariableToken       m_tokSide;

	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
							  			String 					strSign,
							  			int 					uiSide,
										DocumentImpl 			doc
											 )
	{
		// The four-argument forms supply the default element tag name shown here.
		this( dist, strSign, uiSide, doc, "DirMSgHighwayExitWithSide" );
	}

	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
							  			String 					strSign,
							  			int 					uiSide, 
										DocumentImpl 			doc, 
										String 					strTagName 
						   )
	{
		super( dist, doc, strTagName );

		// set variables
		setVariables( strSign, uiSide );
	}

	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
							 			String 					strSign, 
							 			double   				dAngle,
										DocumentImpl 			doc
										)
	{
		this( dist, strSign, dAngle, doc, "DirMSgHighwayExitWithSide" );
	}
	
	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
							 			String 					strSign, 
							 			double   				dAngle,
										DocumentImpl 			doc, 
										String 					strTagName 
										)
	{
		super( dist, doc, strTagName );

		// set variables
		setVariables( strSign, determineSide( dAngle ) );
	}
	

	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
									    String 					strCurrStreet,
							 			String 					strSign, 
							 			double   				dAngle,
										DocumentImpl 			doc
										)
	{
		this( dist, strCurrStreet, strSign, dAngle, doc, "DirMSgHighwayExitWithSide" );
	}
	
	public DirMsgHighwayExitWithSide( 	DistanceVariableToken 	dist,
									    String 					strCurrStreet,
							 			String 					strSign, 
							 			double   				dAngle,
										DocumentImpl 			doc, 
										String 					strTagName 
										)
	{
		super( dist, strCurrStreet, doc, strTagName );

		// set variables
		setVariables( strSign, determineSide( dAngle ) );
	}


	/**
	 * Both tokens are created from this node's owner document and appended sign first, then side.
	 * The children therefore end up in the order: distance, optional current street, sign, side.
	 */
	private void setVariables( String strSign, int iSide )
	{
		m_tokSign = new SignVariableToken( strSign,
									   (DocumentImpl) this.getOwnerDocument() );

		m_tokSide = new SideVariableToken( iSide,
				                       (DocumentImpl) this.getOwnerDocument() );

		this.appendChild( m_tokSign );
		this.appendChild( m_tokSide );
	}

	/**
	 * Splits angles at 180 with no wrapping. 90 and 180 give 1, 270 gives 0, and a negative value
	 * such as -90 also gives 1.
	 */
	private int determineSide( double dAngle )
	{
		int iSide;
		if( dAngle <= 180.0 )	
		{
			iSide = 1;
		}
		else
		{
			iSide = 0;
		}	 	

		return iSide;
	}

	public SignVariableToken getSignToken()
	{
		return m_tokSign;
	}

	public SideVariableToken getSideToken()
	{
		return m_tokSide;
	}

	/**
	 * Appends, in order: the fuzzy prefix, the preparation prefix, the distance only when it is
	 * nonzero, then the current street or just a comma, then the exit. With no current street and
	 * a sign "montague", it reads "Go <distance>, Take the montague Exit <side>".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer( 32 );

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

		sb.append("Take ");
		
		// An empty sign replaces "the <sign>" with the article "an", so the exit is still
		// mentioned without a name.
		if( m_tokSign.toString().length() > 0 )
		{
			sb.append("the ");
			sb.append( m_tokSign.toString() );
		} else 
		{
			sb.append("an ");
		}

		sb.append(" Exit ");
		
		sb.append( m_tokSide.toString() );

		return sb.toString();
	}

	
	/**
	 * Prints a sample with a distance token of .5, sign "montague" and side 0 through Global.P
	 * with 3.
	 */
	public static void main( String args[])
	{
		DocumentImpl doc = new DocumentImpl();
		Global.P( 3, (
				new DirMsgHighwayExitWithSide(
					new DistanceVariableToken( .5, false, doc ),
					"montague", 0, doc
				)).toString() );

	}
	
}
