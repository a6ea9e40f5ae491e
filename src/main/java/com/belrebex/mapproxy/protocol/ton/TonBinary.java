package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;
import com.belrebex.mapproxy.protocol.utility.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TonBinary extends TonValue 
{
	protected byte[] m_pszData = null;

	/**
	 * Constructor
	 */
	public TonBinary() {
		this.m_pszData = null;
	}
	
	/**
	 * Constructor
	 */
	public TonBinary(short nValue) {
		this.m_dwBinContentsSize = 2;
		this.m_pszData = new byte[this.m_dwBinContentsSize];
		
		this.m_pszData[0] = ((Integer)((int)nValue)).byteValue();
		this.m_pszData[1] = ((Integer)(nValue >> 8)).byteValue();
	}
	
	/**
	 * Constructor
	 */
	public TonBinary(long lValue) {
		this.m_dwBinContentsSize = 4;
		this.m_pszData = new byte[this.m_dwBinContentsSize];
		
		this.m_pszData[0] = ((Integer)((int)lValue)).byteValue();
		this.m_pszData[1] = ((Integer)((int)lValue >> 8)).byteValue();
		this.m_pszData[2] = ((Integer)((int)lValue >> 16)).byteValue();
		this.m_pszData[3] = ((Integer)((int)lValue >> 24)).byteValue();
	}
	
	/**
	 * Constructor
	 */
	public TonBinary(float fValue) {
		this.m_dwBinContentsSize = 4;

		ByteBuffer pBuffer = ByteBuffer.allocate(this.m_dwBinContentsSize);
		pBuffer.putFloat(fValue);
		pBuffer.flip();

		this.m_pszData = new byte[this.m_dwBinContentsSize];
		pBuffer.get(this.m_pszData);
	}
	
	/**
	 * Constructor
	 */
	public TonBinary(double dValue) {
		this.m_dwBinContentsSize = 8;
		
		ByteBuffer pBuffer = ByteBuffer.allocate(this.m_dwBinContentsSize);
		pBuffer.putDouble(dValue);
		pBuffer.flip();
		
		this.m_pszData = new byte[this.m_dwBinContentsSize];
		pBuffer.get(this.m_pszData);
	}
	
	/**
	 * Constructor
	 */
	public TonBinary(byte[] pszData, int dwSize) {
		if(null != pszData && dwSize > 0) {
			this.m_dwBinContentsSize = dwSize;
			this.m_pszData = new byte[dwSize];
			System.arraycopy(pszData, 0, this.m_pszData, 0, dwSize);
		}
	}
	
	/**
	 * Read text
	 */
	public void readText(TonInputBuffer pBuffer, TocpEntity pEntity) throws TonReadException, TonStreamException {
	    StringBuffer sbData = new StringBuffer(128);
	    
	    byte byteRead = pBuffer.readByte();
	    while(')' != byteRead) {
		    if(Character.isSpaceChar((char)byteRead))
		    	throw new TonReadException("Whitespace in Binary value!");
	    	sbData.append((char)byteRead);
	    	byteRead = pBuffer.readByte();
	    }
	    
	    m_pszData = Base64.decode(sbData.toString().getBytes());
	    if(null == m_pszData) {
	    	throw new TonReadException("Decode the base64 Failed in TonBinary.readText.");
	    }
	    this.m_dwBinContentsSize = m_pszData.length;
	}
	
	/**
	 * Write All data to TOC Output stream in Pretty Text format
	 * 
	 * @param buffer	A pointer to the stream to write to
	 * @param dwIndent	The number of tab to indent
	 */
	public void writePrettyText(TonOutputBuffer buffer, int dwIndent) throws TonStreamException, TonWriteException {
		writeCompactText(buffer);
	}
	
	/**
	 * Write All data to TOC Output stream in Compact Text format
	 * 
	 * @param buffer	A pointer to the stream to write to
	 */
	public void writeCompactText(TonOutputBuffer buffer) throws TonStreamException, TonWriteException {
	  buffer.write('(');
	  
	  byte[] pszBase64 = Base64.encode(m_pszData);
	  buffer.write(pszBase64, pszBase64.length);
	  buffer.write(')');
	  
	  pszBase64 = null;
	}
	
	/**
	 * Read content from TOC Input stream and store the data in binary format
	 * 
	 * @param pBuffer		A pointer to the stream to read from
	 * @param pEntity		A pointer to the TOC Entity of the structure, used to resolve the IDs.
	 * @param dwSize		The length of the data, 0 means NULL
	 */
	public void readBinContents(TonInputBuffer pBuffer, TocpEntity pEntity, int dwSize) throws TonStreamException {
		if(dwSize < 0)
			throw new IllegalArgumentException("Negative length for Binary value!");
		
		this.m_dwBinContentsSize = dwSize;
		
		if(0 == this.m_dwBinContentsSize)
			return;
		
		// read in pieces so that memory grows only with the data actually present in the stream
		byte[] pChunk = new byte[Math.min(dwSize, 8192)];
		ByteArrayOutputStream pOut = new ByteArrayOutputStream(pChunk.length);
		int dwRemaining = dwSize;
		while(dwRemaining > 0) {
			int dwRead = Math.min(dwRemaining, pChunk.length);
			pBuffer.readBinary(pChunk, dwRead);
			pOut.write(pChunk, 0, dwRead);
			dwRemaining -= dwRead;
		}
		m_pszData = pOut.toByteArray();
	}
	
	/**
	 * write content to TOC output stream and store the data in binary format
	 * 
	 * @param pBuffer 		A pointer to the stream to write to
	 */
	public void writeBinContents(TonOutputBuffer pBuffer) throws TonStreamException {
		pBuffer.write(m_pszData, m_dwBinContentsSize);
	}

	public short getType() {
	    return 2;
	}
	
    public final byte[] getData() {
    	return m_pszData;
    }
    
	public void updateSize() {}
	
	public boolean equals(Object otherObject) {
		if (this == otherObject)
			return true;
		if (otherObject instanceof TonBinary) {
			TonBinary pBinValue = (TonBinary)otherObject;
			if(this.m_dwBinContentsSize != pBinValue.m_dwBinContentsSize) return false;
			return Arrays.equals(this.m_pszData, pBinValue.m_pszData);
		} else
			return false;
	}
}
