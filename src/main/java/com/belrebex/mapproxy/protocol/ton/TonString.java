/*
 * Holds a TON string value and converts it between three forms: a UTF-8 byte block for the binary
 * stream, a quoted or bare token for the text stream, and a Java String. m_pszString holds the
 * text, and the inherited m_dwBinContentsSize holds its UTF-8 byte length. writeBinContents uses
 * that length as the exact number of bytes to emit. setString, readText and updateSize recompute
 * it, while readBinContents takes the size given by the caller. Text parsing is a small state
 * machine over STR_READ and STR_ESCAPE that reads one-byte characters directly and multibyte ones
 * through getMbChar and the byte-array appendChar.
 */
package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;
import com.belrebex.mapproxy.protocol.utility.CodeConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TonString extends TonValue
{
	
	
	/**
	 * Largest number of bytes getMbChar buffers for one multibyte character; readText sizes its
	 * scratch buffer with it.
	 */
	public static final int WCHAR_MAX_LEN = 6;

	protected String m_pszString;
	
	/**
	 * States of the readText scanner: reading characters, handling the character after a
	 * backslash, and finished.
	 */
	protected static final int STR_READ = 0;
	protected static final int STR_ESCAPE = 1;
	protected static final int STR_READ_END = 2;
	
	public TonString()
	{
		m_pszString = new String();
		m_dwBinContentsSize = 0;
	}
	
	public TonString( String szValue )
	{
		m_pszString = new String();
		setString( szValue );
	}
	
	/**
	 * Decodes the first nByteNum bytes as UTF-8 and, through appendChar, sets the size to
	 * nByteNum.
	 */
	public TonString( byte[] mbBytes, int nByteNum )
	{
		m_pszString = new String();
		try
		{
			appendChar( mbBytes, nByteNum );
		}
		catch( TonReadException Ex )
		{
			
		}
	}

	public String getString()
	{
		return m_pszString;
	}

	/**
	 * The byte size is recomputed after every assignment, so writeBinContents emits the full UTF-8
	 * form of the new string.
	 */
	public void setString( String string )
	{
		m_pszString = string;
		updateSize();
	}
	
	/** 
	 * @see TonValue#readBinContents(TonInputBuffer, TocpEntity, int)
	 */
	public void readBinContents( TonInputBuffer rBuffer, TocpEntity rInterface, int dwBinSize )
			throws TonStreamException
	{
		// A negative size is rejected before any byte is read; a zero size returns early and
		// leaves the current string as it is.
		if( dwBinSize < 0 )
			throw new TonStreamException("Invalid TonString size: " + dwBinSize);

		m_dwBinContentsSize = dwBinSize;
		
		if( 0 == m_dwBinContentsSize )
			return;

		ByteArrayOutputStream cTemp = new ByteArrayOutputStream();
		// Reads in chunks of at most DEFAULT_BUF_INC_SIZE * 32 = 4096 bytes, so a 10000-byte value
		// is read as 4096, 4096 and 1808 bytes and never needs one buffer of the declared size.
		byte[] cChunk = new byte[ Math.min( m_dwBinContentsSize, DEFAULT_BUF_INC_SIZE * 32 ) ];
		int nRemaining = m_dwBinContentsSize;
		while( nRemaining > 0 )
		{
			int nRead = Math.min( nRemaining, cChunk.length );
			rBuffer.readBinary( cChunk, nRead );
			cTemp.write( cChunk, 0, nRead );
			nRemaining -= nRead;
		}
		String pszTemp = null;

		// Convert Read String to UTF- 8
		try {
			// The bytes are decoded as UTF-8, re-encoded and decoded again; the stored size stays
			// the declared byte count rather than a recount.
			pszTemp = new String( cTemp.toByteArray(), "UTF-8" );
			m_pszString = new String( pszTemp.getBytes( "UTF-8" ),"UTF-8" );
		}
		catch( Exception e ) {
			throw new TonStreamException("Failed to convert TonString value to UTF-8!");
		}
	}
	
	public void readText( TonInputBuffer rBuffer, TocpEntity rInterface )
		throws TonReadException, IOException, TonStreamException
	{
		byte[] mbBuf = new byte[ WCHAR_MAX_LEN ];
		int nCharLen = 0;
		int nState = STR_READ;
		char quote; // either ' single, " double or whitespace
		// The first character decides the mode: a quote is consumed and kept as the terminator,
		// while anything else is the first character of a bare token, uses a space as its marker,
		// and is appended without any check.
		char c = rBuffer.readChar();
		if( c == '\'' || c == '"' ) // quoted string
			quote = c;
		else // unquoted string, ended by whitespace or a structural char
		{
			quote = ' '; 
			appendChar( c );	
		}
		
		while( STR_READ_END != nState )
		{
			switch( nState )
			{
				case STR_READ:
					char cNext = rBuffer.peek();
					// Only characters that CodeConvert reports as one byte long are tested as
					// delimiters or escapes; any other lead byte starts a multibyte sequence that
					// is copied whole.
					if( 1 == CodeConvert.getCharLen( (byte)cNext ) ) // multibyte characters are always safe
					{
						// A bare token stops before whitespace or any of the six structural chars
						// and leaves that char in the buffer for the caller, e.g. abc} yields abc
						// with the } still unread.
						if( ' '== quote && ( Character.isSpaceChar(cNext)|| Character.isWhitespace(cNext) || ! isValidChar( cNext ) ) ) // missing quotes we are done
						{
							nState = STR_READ_END; // do not destroy next char because it's not ours to destroy
						}
						else if( cNext == quote ) // this is the end of the string
						{
							// The closing quote is consumed but not stored.
							nState = STR_READ_END;
							rBuffer.readChar(); // get rid of the char
						}
						else if( '\\' == cNext )
						{
							nState = STR_ESCAPE;
							rBuffer.readChar();
						}
						else
						{
							appendChar( rBuffer.readChar() );
						}
					}
					else
					{
						// getMbChar fills mbBuf with the lead byte and its continuation bytes, and
						// appendChar decodes them as UTF-8 and adds their count to the size.
						appendChar( mbBuf, getMbChar( rBuffer, mbBuf, WCHAR_MAX_LEN ) );
					}
					break;

				case STR_ESCAPE:
					// In single quotes only \' and \\ are escapes, and any other pair is kept as a
					// backslash followed by that character, e.g. 'a\b' yields a\b; a backslash in
					// a bare token throws TonReadException.
					if( '\'' == quote ) // special handling for 's
					{
						char dummy = rBuffer.readChar();
						if( '\'' == dummy )
						{
							appendChar( '\'' );
						}
						else if( '\\' == dummy )
						{
							appendChar( '\\' );
							// After a doubled backslash the state stays STR_ESCAPE, so the
							// character after it is also read as an escape.
							nState = STR_ESCAPE;
							continue;
						}
						else
						{
							mbBuf[0] = TON_ESCAPE;
							mbBuf[1] = (byte)dummy;
							appendChar( mbBuf, 2 );
						}
					}
					else if( '"' == quote ) // special handling for "s
					{
						// In double quotes \r, \n, \t and \" become control or quote characters,
						// and any other pair is kept with its backslash.
						char dummy = rBuffer.readChar();
						switch( dummy )
						{
							case 'r':
								appendChar( '\r' );
								break;
							case 'n':
								appendChar( '\n' );
								break;
							case 't':
								appendChar( '\t' );
								break;
							case '"':
								appendChar( '"' );
								break;
							default:
								mbBuf[0] = TonValue.TON_ESCAPE;
								mbBuf[1] = (byte)dummy;
								appendChar( mbBuf, 2 );
								break;
						}
					}
					else
						throw new TonReadException( "String parse error!" );
					
					nState = STR_READ;
					break;
				}
		}
		// appendChar(char) does not touch the size, so the size is recomputed here from the whole
		// string once parsing ends.
		updateSize();
	}
	
	public void writeBinContents( TonOutputBuffer rBuffer )
		throws TonStreamException
	{
		try
		{
			// Writes exactly m_dwBinContentsSize bytes from the encoding, so the size must match
			// the current string, as setString and updateSize make it.
			byte[] bytes = m_pszString.getBytes( "UTF-8" );
			rBuffer.write( bytes, m_dwBinContentsSize );
		}
		catch (UnsupportedEncodingException e)
		{
			throw new TonStreamException("Could not write TonString as UTF-8!");
		}
	}
	
	public void writePrettyText( TonOutputBuffer rBuffer, int nIndentLevel )
		throws TonStreamException, TonWriteException
	{
		// Strings have no multi-line form, so the pretty form equals the compact one.
		writeCompactText( rBuffer );
	}
	
	public void writeCompactText( TonOutputBuffer rBuffer )
		throws TonStreamException, TonWriteException
	{
		try {
			// Always written in single quotes with each ' escaped, e.g. it's is written as
			// 'it\'s', which readText turns back into it's.
			rBuffer.write( '\'' );
			rBuffer.write( convertSpecialChar(m_pszString).getBytes("UTF-8") );
			rBuffer.write( '\'' );
		} catch (UnsupportedEncodingException e) {
			throw new TonWriteException("Could not convert string to UTF-8!");
		} catch (IOException e) {
			throw new TonWriteException("Could not write string!");
		}
	}
	
	public String convertSpecialChar( String string )
	{
		// Escapes only the single quote; backslashes and all other characters are copied
		// unchanged, and a null string gives an empty result.
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; null != string && i < string.length(); i++ )
		{
			switch ( string.charAt( i ) )
			{
				case '\'':
					buf.append( '\\' );
					buf.append( '\'' );
					break;
				default:
					buf.append( String.valueOf( string.charAt( i ) ) );		
			}
		}
		return buf.toString();
	}
	
	public short getType()
	{
		return TON_TYPE_STRING;
	}
	
	public int getLength()
	{
		return m_dwBinContentsSize;
	}
	
	public void updateSize()
	{
		// The size is the UTF-8 byte count: ab gives 2, é gives 2, and a null or empty string
		// gives 0.
		if( null == m_pszString || m_pszString.equals("") )
			m_dwBinContentsSize = 0;
		else
		{
			try
			{
				String szTemp = new String( m_pszString.getBytes( "UTF-8" ),  "UTF-8" );
				m_dwBinContentsSize = szTemp.getBytes( "UTF-8" ).length;
			}
			catch ( UnsupportedEncodingException e )
			{
				m_dwBinContentsSize = 0;
			}
		}
	}
	
	public boolean equals( Object rhs )
	{
		if( this == rhs )
			return true;
		
		if( rhs instanceof TonString )
		{
			TonString szCastRhs = (TonString)rhs;
			
			// The size check rejects many unequal strings before the text comparison runs.
			if( m_dwBinContentsSize != szCastRhs.m_dwBinContentsSize )
				return false;
			
			return m_pszString.equals( szCastRhs.m_pszString );
		}
		
		return false;
	}

	////////////////////////////////////////////////////////////////////
	// Helper Functions
	////////////////////////////////////////////////////////////////////

	protected int getMbChar( TonInputBuffer rBuffer, byte[] pcDst, int nLen )
		throws TonStreamException
	{
		// Returns 0 without reading when there is no buffer. Otherwise the lead byte is always
		// read and stored, and if CodeConvert reports a length above nLen only that byte is
		// returned, leaving its continuation bytes in the stream.
		if( null == pcDst )
			return 0;		
		byte c = rBuffer.readByte();
		int nCharLen = CodeConvert.getCharLen( c );
		pcDst[0] = c;
		if( nCharLen > nLen )
			return 1;
		
		for( int i = 1; i < nCharLen; ++ i )
			pcDst[i] = rBuffer.readByte();
		
		return nCharLen;
	}
	
	protected void appendChar( byte[] pcSrc, int nLen )
		throws TonReadException
	{
		String szTemp = null;
		try
		{
			// nLen is added to the size whether or not the bytes form a whole UTF-8 character, so
			// the size counts input bytes.
			szTemp = new String( pcSrc, 0, nLen, "UTF-8" );	
			
			m_pszString = m_pszString + szTemp;
			m_dwBinContentsSize += nLen;
			
		}
		catch( UnsupportedEncodingException e )
		{
			throw new TonReadException( "Could not construct UTF-8 string!");
		}
	}
	
	/**
	 * Leaves m_dwBinContentsSize unchanged; readText relies on its final updateSize call to
	 * correct it.
	 */
	protected void appendChar( char c )
	{
		m_pszString = m_pszString + c;
	}
}
