package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;

import java.io.IOException;

public class TonObject extends TonValue {
	
	public static final int OBJ_READ_KEY		= 0;
	public static final int OBJ_READ_VALUE		= 1;
	public static final int OBJ_READ_ENDPAIR	= 2;
	public static final int OBJ_READ_ERR		= 3;
	
	protected TonKVP	m_pHead			= null;
	protected TonKVP	m_pTail			= null;
	protected TonKVP	m_pCurrent		= null;
	
	public TonObject() {
		m_pHead			= null;
		m_pTail			= null;
		m_pCurrent		= null;
	}
	
	public void clear() {
		m_pHead			= null;
		m_pTail			= null;
		m_pCurrent		= null;
		m_dwBinContentsSize	= 0;
	}
	
	/**
	 * getValue
	 * 
	 * The function returns a pointer to the TonValue for a specified key.
	 */
	public TonValue getValue(String rsKey) {
		TonKVP pKVP = findKey(rsKey);
		
		if(null != pKVP) {
			return pKVP.getValue();
		}
		
		return null;
	}
	
	/**
	 * getFirstValue 
	 * 
	 * The function returns a pointer to the TonValue for a specified key by calling reset().
	 */
	public TonValue getFirstValue(String rsKey) {
		reset();
		return getValue(rsKey);
	}
	
	/**
	 * reset 
	 * 
	 * The function resets the current the pointer for TocObject::NextKVP().
	 */
	public void reset() {
		m_pCurrent = m_pHead;
	}
	
	/**
	 * nextKVP 
	 * 
	 * The function Return the next KVP, returns NULL if there are no more KVPs.
	 * developer should call TonObject::Reset() to clear the current pointer 
	 */
	public TonKVP nextKVP() {
		TonKVP pNext = m_pCurrent;
		if( null != m_pCurrent){
			m_pCurrent = m_pCurrent.m_pNext;
		}
		return pNext;
	}
	
	/**
	 * Read content from TOC Input stream and store the data in binary format
	 * 
	 * @param pBuffer		A pointer to the stream to read from
	 * @param pEntity		A pointer to the TOC Entity of the structure, used to resolve the IDs.
	 * @param dwSize		The length of the data, 0 means NULL
	 */
	public void readBinContents(TonInputBuffer pBuffer, TocpEntity pEntity, int dwSize) throws TonReadException, TonStreamException {
		TonKVP pNewKVP			= null;
		TonValue pValue		= null;
		int dwRead			= 0;
		short wID			= 0;
		short wType			= 0;

		while (dwRead < dwSize) {
			wID		= pBuffer.readShort();
			wType	= pBuffer.readShort();
			pValue	= TonValue.createValueByType(wType);

			pValue.readBinary(pBuffer, pEntity);

			dwRead += pValue.getBinValueSize()+2;

			pNewKVP = pEntity.createPairByID(wID, pValue);
			addKVP(pNewKVP);
		}
		this.m_dwBinContentsSize = dwSize;
	}
	
	/**
	 * Read text
	 */
	public void readText(TonInputBuffer pBuffer, TocpEntity pEntity) throws TonReadException, TonStreamException, IOException{
	    byte[] pszKey = new byte[TonKVP.TON_KEY_MAX_LEN];
	    int dwKeyLen		= 0;
	    TonValue pValue 	= null;
	    
	    char chChar			= 0;
	    int nAction			= OBJ_READ_KEY;
	    boolean bReadLoop	= true;
	    
	    while(bReadLoop) {
	      switch (nAction) {
	        case OBJ_READ_KEY:
	          stripTonWhitespace(pBuffer);

	          // Handle empty structure = > )
	          chChar = pBuffer.readChar();
	          if ( '>' == chChar) {
	            // Terminate the processing loop if we got a closing Object
	            bReadLoop = false;
	            continue;
	          }
	          if('=' == chChar) {
	        	throw new TonReadException("Null key string!");
	          }

	          pszKey[dwKeyLen++] = (byte)chChar;

	          chChar = pBuffer.readChar();

	          // Recognise everything up to the '='
	          while ('=' != chChar) {
	          	if(Character.isSpaceChar(chChar)) {
	          		// if white space is contained in the key, so that we know the key has finished
	                stripTonWhitespace(pBuffer);
	                if('=' == pBuffer.readChar()) {
	            		break;
	                }
	                throw new TonReadException("Invalid whitespace in Key!");
	          	}
	          	
	          	if(!isValidChar(chChar)) {
	          		throw new TonReadException("Invalid char in Key!");
	          	}
	         
	            if(dwKeyLen >= TonKVP.TON_KEY_MAX_LEN) {
	            	throw new TonReadException("Key string exceeds max length!");
	            }
	            
				if(Character.isISOControl(chChar)) {
					throw new TonReadException("Key contains non-printable char!");
			    }

	            // otherwise, add key char to key string
	            pszKey[dwKeyLen++] = (byte)chChar;
	            chChar = pBuffer.readChar();
	          } // while reading key-string chars
	          nAction = OBJ_READ_VALUE;
	          break;
	        case OBJ_READ_VALUE:
	          stripTonWhitespace(pBuffer);
	          chChar = pBuffer.peek();

	          if ( '>' == chChar) {
	        	pBuffer.readChar();
	            bReadLoop = false;
	            continue;
	          }

	          // grab next value
	          pValue = TonValue.readTextValue(pBuffer,pEntity);

	          // store the key/value mapping; mark KVP id as unknown
	          nAction = OBJ_READ_ENDPAIR;
	          break;
	        case OBJ_READ_ENDPAIR:
	        	nAction = OBJ_READ_KEY;
	        	addKVP( pEntity.createPair(new String(pszKey,0,dwKeyLen), pValue));
	        	pValue	= null;
	        	dwKeyLen = 0;
	        	break;
	        default:
	          throw new TonReadException("Unkown states in TON Reading!");
	      }
	    }
	}
	
	/**
	 * Write content to TOC Output stream in binary format
	 * 
	 * @param pBuffer	A pointer to the stream to write to
	 */
	public void writeBinContents(TonOutputBuffer pBuffer) throws TonStreamException, TonWriteException, IOException {
		TonKVP		pKVP	= m_pHead;
		
		while(null != pKVP ) {
			pBuffer.write(pKVP.getId());
			pKVP.m_pValue.writeBinary(pBuffer);
			pKVP = pKVP.m_pNext;
		}
	}
	
	/**
	 * Write All data to TOC Output stream in Pretty Text format
	 * 
	 * @param pBuffer		A pointer to the stream to write to
	 * @param dwIndent		The number of tab to indent
	 */
	public void writePrettyText( TonOutputBuffer pBuffer, int dwIndent ) throws TonStreamException, TonWriteException {
		pBuffer.write('<');
		writePrettyTextContent(pBuffer, dwIndent);
		pBuffer.write('>');
	}
	
	/**
	 * Write All data to TOC Output stream in Compact Text format
	 * 
	 * @param pBuffer	A pointer to the stream to write to
	 */
	public void writeCompactText( TonOutputBuffer pBuffer ) throws TonStreamException, TonWriteException {
		pBuffer.write('<');
		writeCompactTextContent(pBuffer);
		pBuffer.write('>');
	}
	
	/**
	 * writePrettyTextContent
	 * 
	 * This method writes the object in pretty text format excluding the opening 
	 * and closing angle brackets.
	 */
	public void writePrettyTextContent(TonOutputBuffer pBuffer, int dwIndent) throws TonStreamException, TonWriteException {
		TonKVP pKVP			= m_pHead;
		int nPadding	= getMaxKeyLength();

		while (null != pKVP) {
			writeLineHeader(pBuffer, dwIndent);
			try {
				pBuffer.write(pKVP.m_rKey.getBytes("UTF-8"));
			} catch(Exception e) {
				throw new TonWriteException("Could not convert key string to UTF-8!");
			}
			
			writeSpace(pBuffer, nPadding + 1 - pKVP.m_rKey.length());
			pBuffer.write('=');
			pBuffer.write(' ');
			pKVP.m_pValue.writePrettyText(pBuffer, dwIndent+1);
			pKVP = pKVP.m_pNext;
		}
	}
	
	/**
	 * writeCompactTextContent
	 * 
	 * This method writes the object in compact text format excluding the opening 
	 * and closing angle brackets.
	 */
	public void writeCompactTextContent(TonOutputBuffer pBuffer) throws TonStreamException, TonWriteException {
		TonKVP pKVP			= m_pHead;
		while (null != pKVP) {
			if(pKVP != m_pHead) {
				pBuffer.write(' ');
			}
			
			try {
				pBuffer.write(pKVP.m_rKey.getBytes("UTF-8"));
			} catch(Exception e) {
				throw new TonWriteException("Could not convert key string to UTF-8!");
			}
			pBuffer.write('=');
			pKVP.m_pValue.writeCompactText(pBuffer);
			pKVP = pKVP.m_pNext;
		}
	}
	
	/**
	 * addKVP
	 * 
	 * The function adds a KVP to the end of the linked list of KVPs.
	 */
	public boolean addKVP(TonKVP pKVP) {
		if(null == pKVP) {
			return false;
		}

		if(null != m_pTail ) {
			m_pTail.setNext(pKVP);
		} else
		{
			m_pHead = pKVP;
		}
		m_pTail = pKVP;
		m_pTail.setNext(null);

		this.m_dwBinContentsSize += pKVP.getValue().getBinValueSize();
		return true;
	}
	
	/**
	 * getMaxKeyLength
	 * 
	 * This method returns the maximum length key name.
	 */
	protected int getMaxKeyLength() {
		int nMaxLength	= 0;
		int nThisLength	= 0;
		
		TonKVP pKVP = m_pHead;
		while( null != pKVP ) {
			nThisLength = pKVP.getKeyName().length();

			if ( nThisLength > nMaxLength ){
				nMaxLength = nThisLength;
			}

			pKVP = pKVP.m_pNext;
		}

		return nMaxLength;
	}
	
	public short getType() {
		return 3;
	}
	
	protected TonKVP findKey( String rsKey ) {
		TonKVP	pKVP		= null;

		while( null != (pKVP = nextKVP()) ) {
			if( pKVP.getKeyName().equals(rsKey) ) {
				return pKVP;
			}
		}
		return null;
	}
	
	protected boolean removeKVP(String rsKey) {
		if(null == m_pHead || null == m_pCurrent)return false;
		
		// Get the KVP from the KVP list
		TonKVP pKVP	= findKey( rsKey );
		if ( null == pKVP ) {
			return false;
		}
		TonKVP pTempKVP	= m_pHead;

		TonKVP pPrevKVP = null;
		
		while( pTempKVP != pKVP )
		{
			pPrevKVP = pTempKVP;
			pTempKVP = pTempKVP.getNext();
		}
		
		if ( null != pPrevKVP ) {
			pPrevKVP.setNext(m_pCurrent);
		} else {
			m_pHead = m_pCurrent;
		}

		// set the tail as well if necessary
		if ( m_pTail == pTempKVP ) {
			m_pTail = pPrevKVP;
		}
		
		return true;
	}
	
	/**
	 * updateSize
	 */
	public void updateSize()  {
		TonKVP pTemp = m_pHead;
		m_dwBinContentsSize	= 0;
		while( null != pTemp) {
			pTemp.m_pValue.updateSize();
			m_dwBinContentsSize	+=  (8 + pTemp.m_pValue.getBinContentsSize());
			pTemp = pTemp.m_pNext;
		}
	}
	
	/**
	 * equals
	 */
	public boolean equals(Object otherObject) {
		if (this == otherObject)
			return true;
		if (otherObject instanceof TonObject) {
			TonObject pObjectValue = (TonObject)otherObject;
			if(m_dwBinContentsSize != pObjectValue.m_dwBinContentsSize)
				return false;
			
			TonKVP pThisKVPs = this.m_pHead;
			TonKVP pThatKVPs = pObjectValue.m_pHead;
			while(null != pThisKVPs && null != pThatKVPs) {
				if(!pThisKVPs.equals(pThatKVPs)) return false;
				pThisKVPs	= pThisKVPs.m_pNext;
				pThatKVPs	= pThatKVPs.m_pNext;
			}
			
			return (null == pThisKVPs && null == pThatKVPs);
		} else
			return false;
	}
}
