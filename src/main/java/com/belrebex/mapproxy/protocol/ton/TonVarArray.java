/*
 * Models a TON variable array, an ordered list whose elements all share the type of the first one
 * added. addValue enforces that type and grows m_dwBinContentsSize step by step, while updateSize
 * rebuilds it from the elements. The binary contents are a 4-byte count, a 2-byte element type,
 * and then each element as a 4-byte size followed by its contents. The text form is the elements
 * between { and }, separated by whitespace.
 */
package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;

import java.io.IOException;
import java.util.Vector;

public class TonVarArray extends TonValue
{
	/**
	 * Holds TonValue elements, with an initial capacity of 5 that grows by DEFAULT_ARRAY_INC.
	 */
	protected Vector m_vElements = null;
	/**
	 * Type of the first element, TON_TYPE_UNKNOWN while empty; later elements must match it.
	 */
	protected short m_wElementType = TON_TYPE_UNKNOWN;
	
	public TonVarArray()
	{
		m_vElements = new Vector( 5, DEFAULT_ARRAY_INC );
	}
	
	public void clear()
	{
		m_dwBinContentsSize = 0;
		m_wElementType = TON_TYPE_UNKNOWN;
		m_vElements = new Vector( 5, DEFAULT_ARRAY_INC );
	}
	
	public void readBinContents(TonInputBuffer rBuffer, TocpEntity rInterface, int dwBinSize)
		throws TonStreamException, TonReadException
	{
		// Each element is created from the shared type code and read using its own size prefix.
		int nNum = rBuffer.readInt();
		short wType = rBuffer.readShort();
		m_wElementType = wType;
		
		if( 0 == nNum)
			return;
		
		for (int i = 0; i < nNum; ++i)
		{
			int dwSize = rBuffer.readInt();
			TonValue rValue = TonValue.createValueByType(wType);
			rValue.readBinContents( rBuffer, rInterface, dwSize );
			m_vElements.add(rValue);
		}
		
		// The stored size is the one passed in by the caller, not a recount of the elements read.
		m_dwBinContentsSize = dwBinSize;
		
	}
	
	public void readText( TonInputBuffer rBuffer, TocpEntity rInterface )
		throws TonStreamException, TonReadException, IOException
	{
		TonValue rValue = null;
		while( true )
		{
			stripTonWhitespace( rBuffer );
			// The closing brace is consumed here; readTextValue already took the opening one, so
			// reading starts right after it.
			if( TON_ARRAY_END == rBuffer.peek() )
			{
			    rBuffer.readChar();
				break;
			}
			rValue = TonValue.readTextValue( rBuffer, rInterface );
			if( null == rValue )
				throw new TonReadException( "Could not read array element from text!" );
			// A mixed array such as {'a' <...>} fails here because the object's type differs from
			// the first element's.
			if( false == addValue( rValue ) )
				throw new TonReadException( "Could not add value to array!" );
		}
	}
	
	public void writeBinContents( TonOutputBuffer rBuffer )
		throws TonStreamException, TonWriteException, IOException
	{
		// Sizes come from getBinContentsSize, so each element's size must be current; updateSize
		// refreshes them all.
		rBuffer.write( m_vElements.size() );
		rBuffer.write( getElementType() );
		for (int i = 0; i < m_vElements.size(); ++i)
		{
			rBuffer.write( ((TonValue)m_vElements.elementAt(i)).getBinContentsSize() );
			((TonValue)m_vElements.elementAt(i)).writeBinContents( rBuffer );
		}
	}
	
	public void writePrettyText( TonOutputBuffer rBuffer, int nIndentLevel )
    	throws TonStreamException, TonWriteException
    {
		// Each element goes on its own line one indent level deeper, and the closing brace follows
		// the last element with no line break.
		rBuffer.write( TonValue.TON_ARRAY_BEGIN );
    		for( int i = 0; i < m_vElements.size(); i ++ )
    		{
    		    writeLineHeader( rBuffer, nIndentLevel );
    		    ((TonValue)m_vElements.elementAt(i)).writePrettyText( rBuffer, nIndentLevel + 1 );
    		}
    		rBuffer.write( TonValue.TON_ARRAY_END );
    }
    
    public void writeCompactText( TonOutputBuffer rBuffer )
	    throws TonStreamException, TonWriteException
    {
	rBuffer.write( TonValue.TON_ARRAY_BEGIN );
	for( int i = 0; i < m_vElements.size(); i ++ )
	{
	    // Elements are separated by one space, e.g. {'a' 'b'}; an empty array is written as {}.
	    if( 0 != i )
		rBuffer.write( TonValue.TON_SPACE );
	    ((TonValue)m_vElements.elementAt(i)).writeCompactText( rBuffer );
	}
	rBuffer.write( TonValue.TON_ARRAY_END );
    }
	
	public short getType()
	{
		return TON_TYPE_VAR_ARRAY;
	}
	
	public boolean addValue( TonValue rValue )
	{
		if( null == m_vElements )
			m_vElements = new Vector( 5, DEFAULT_ARRAY_INC );
		
		if( null == rValue )
			return false;
		
		if( 0 == m_vElements.size() )
		{
			// The first element fixes the type and starts the size at the 6-byte count and type
			// header.
			m_wElementType = rValue.getType();
			// element count plus element type
			m_dwBinContentsSize = TON_BIN_NUM_SIZE + TON_BIN_SUBTYPE_SIZE;
		}
		else if( m_wElementType != rValue.getType() )
			return false;
		
		m_vElements.add( rValue );
		
		// Adds the element plus its 4-byte size prefix, e.g. strings ab and c give 6 + (4+2) +
		// (4+1) = 17.
		m_dwBinContentsSize += (rValue.getBinContentsSize() + 4);
		
		return true;
	}
	
	public int getCount()
	{
		if( null == m_vElements )
			return 0;
		
		return m_vElements.size();
	}
	
	public short getElementType()
	{
		return m_wElementType;
	}
	
	public TonValue at( int nIndex )
	{
		if( null == m_vElements )
			return null;

		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to count-1.
		return (TonValue)m_vElements.get( nIndex );
	}
	
	public int getElementNum()
	{
		return m_vElements.size();
	}
	
	public boolean equals( Object rhs )
	{
		if( this == rhs )
			return true;
		
		if( rhs instanceof TonVarArray )
		{
			TonVarArray rRhsVar = (TonVarArray)rhs;
			
			// Sizes and counts are checked first, then the elements pairwise in order.
			if( m_dwBinContentsSize != rRhsVar.m_dwBinContentsSize )
				return false;
			
			if( m_vElements.size() != rRhsVar.getElementNum() )
				return false;
			
			for( int i = 0; i < m_vElements.size(); i ++ )
			{
				if( false == this.at( i ).equals( rRhsVar.at( i ) ) )
					return false;
			}

			return true;
		}
		
		return false;
	}
	
	public void updateSize()
	{
		// element count plus element type
		m_dwBinContentsSize = TON_BIN_NUM_SIZE + TON_BIN_SUBTYPE_SIZE;
		// Each element is refreshed before its size is read, so nested arrays are recomputed
		// bottom-up.
		for (int i = 0; i < m_vElements.size(); ++i)
		{
			((TonValue)m_vElements.elementAt(i)).updateSize();
			m_dwBinContentsSize += (TON_BIN_SIZE_SIZE + ((TonValue)m_vElements.elementAt(i)).getBinContentsSize());	
		}
	}
}
