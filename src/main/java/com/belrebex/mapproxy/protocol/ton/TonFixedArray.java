package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;

import java.io.IOException;
import java.util.Vector;

public class TonFixedArray extends TonValue {
	protected Vector m_vElements = null;
	protected short m_wElementType = 0;
	protected int m_wElementSize;

	/**
	 * Constructor
	 */
	public TonFixedArray() {
		m_vElements = new Vector(128, 128);
	}
	
	public void clear() {
	    m_dwBinContentsSize			= 0;
	    m_vElements 				= new Vector(128, 128);
	    m_wElementType				= 0;
	}
	
	/**
	 * Read content from TOC Input stream and store the data in binary format
	 * 
	 * @param pBuffer		A pointer to the stream to read from
	 * @param pEntity		A pointer to the TOC Entity of the structure, used to resolve the IDs.
	 * @param dwSize		The length of the data, 0 means NULL
	 */
	public void readBinContents(TonInputBuffer pBuffer, TocpEntity pEntity, int dwSize) throws TonStreamException, TonReadException {
		  TonValue pNewVal = null;
		  int dwItems = pBuffer.readInt();
		  short wType = pBuffer.readShort();

		  if (0 == dwItems) return;

		  int dwValueSize = (dwSize - 4 - 2) / dwItems;
		  m_wElementType = wType;
		  m_wElementSize = dwValueSize;
		  for ( int dw = 0; dw < dwItems; dw++) {
		    pNewVal = TonValue.createValueByType(wType);
		    pNewVal.readBinContents(pBuffer, pEntity, dwValueSize);
		    m_vElements.add(pNewVal);
		  }

		  this.m_dwBinContentsSize = dwSize;
	}
	
	/**
	 * Read text
	 */
	public void readText(TonInputBuffer pBuffer, TocpEntity pEntity) throws TonStreamException, TonReadException, IOException {
	    TonValue pValue = null;

	    while (true) {
	    	// strip whitespace prior to each value
	    	stripTonWhitespace(pBuffer);
	    	// stop at ')'
		    if (')' == pBuffer.peek()) {
		    	pBuffer.readChar();
		    	break;
		    }

		    pValue = TonValue.readTextValue(pBuffer, pEntity);

		    if ( null == pValue ) {
		    	throw new TonReadException("Error reading array element from text!");
		    }

		    if (!addValue(pValue)) {
		      throw new TonReadException("Could not add value to array!");
		    }
	    }
	}
	
	/**
	 * Write content to TOC Output stream in binary format
	 * 
	 * @param pBuffer	A pointer to the stream to write to
	 */
	public void writeBinContents(TonOutputBuffer pBuffer) throws TonStreamException,TonWriteException, IOException {
		int dwItems = m_vElements.size();

		pBuffer.write(dwItems);

		pBuffer.write(0 == dwItems ? (short) 0 : ((TonValue)m_vElements.elementAt(0)).getType());
		for ( int dw = 0; dw < dwItems; dw++) {
			((TonValue)m_vElements.elementAt(dw)).writeBinContents(pBuffer);
		}
	}
	
	/**
	 * Write All data to TOC Output stream in Pretty Text format
	 * 
	 * @param buffer	A pointer to the stream to write to
	 * @param dwIndent	The number of tab to indent
	 */
	public void writePrettyText(TonOutputBuffer buffer, int dwIndent) throws TonStreamException, TonWriteException {
		buffer.write('{');

		for (int dw = 0, nLen = m_vElements.size(); dw < nLen; dw++ ) {
			writeLineHeader(buffer, dwIndent);
			((TonValue)m_vElements.elementAt(dw)).writePrettyText(buffer, dwIndent+1);
		}

		buffer.write('}');
	}
	
	/**
	 * Write All data to TOC Output stream in Compact Text format
	 * 
	 * @param buffer	A pointer to the stream to write to
	 */
	public void writeCompactText(TonOutputBuffer buffer) throws TonStreamException, TonWriteException {
		buffer.write('{');
		
		int nLen = m_vElements.size();
		for(int i = 0; i < nLen;i++) {
			if(0 != i) {
				buffer.write(' ');
			}
			((TonValue)m_vElements.elementAt(i)).writeCompactText(buffer);
		}
		
		buffer.write('}');
	}

	public short getType()  {
		return 4;
	}	
		
	/**
	 * Add a TonValue to the array
	 * 
	 * @param pValue The value to be added; all elements must share type and size
	 * false means failed
	 */
	public boolean addValue( TonValue pValue ) {
		
		if ( null == pValue || m_vElements == null) {
			return false;
		}

		if ( 0 == m_vElements.size() ) {
			m_wElementType	= pValue.getType();
			m_wElementSize	= pValue.getBinContentsSize();
		} else {
			// Some checking that we are adding the correct data type
			if( m_wElementType != pValue.getType() || m_wElementSize != pValue.getBinContentsSize() ) {
				return false;
			}
		}

		m_vElements.add( pValue );
		m_dwBinContentsSize = 4 + 2 + m_wElementSize * m_vElements.size();
		return true;
	}
	
	public int getCount() {
		if(null == m_vElements) return 0;
		return m_vElements.size();
	}
	
	public TonValue at(int idx) {
		if(null == m_vElements) return null;
		return (TonValue)m_vElements.get(idx);
	}
	
	public short getElementType() {
		return m_wElementType;
	}

	public boolean equals(Object otherObject) {
		if (this == otherObject)
			return true;
		if (otherObject instanceof TonFixedArray) {
			TonFixedArray pFixedArrayValue = (TonFixedArray)otherObject;
			if(m_dwBinContentsSize != pFixedArrayValue.m_dwBinContentsSize)
				return false;
			
			if(m_vElements.size() != pFixedArrayValue.getElementNum()) return false;
			
			for(int i = 0; i < m_vElements.size();i++) {
				if(!at(i).equals(pFixedArrayValue.at(i))) return false;
			}
			
			return true;
		} else
			return false;
	}
	
	public int getElementNum() {
		return this.m_vElements.size();
	}
	
	/**
	 * updateSize
	 */
	public void updateSize() {
		TonValue pValue	=	null;
		
		// These are constant values so that of course they should be calculated when we init them
		// writing them anyway just in case.
		this.m_dwBinContentsSize = 4   + // Number of elements in the array.
		                           2;   		  							// Saved fixed element size
	    // Loop to find total size
	    for(int i = 0; i < m_vElements.size();i++) {
	    	pValue = (TonValue)m_vElements.elementAt(i);
	    	pValue.updateSize();
	    	this.m_dwBinContentsSize += pValue.getBinContentsSize();
	    }
	}
}
