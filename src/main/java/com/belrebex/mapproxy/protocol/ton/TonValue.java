/*
 * Defines the shared model for TON values, a tree of strings, binary blocks, objects and fixed or
 * variable arrays, each with a binary and a text encoding. The binary form written by writeBinary
 * is a type code, the contents size and then the subclass contents; readBinary reads only the size
 * and hands it to readBinContents. readTextValue dispatches the text form on its first character,
 * and static helpers supply whitespace skipping, indentation and delimiter checks. Each subclass
 * keeps the shared m_dwBinContentsSize through updateSize, and getBinValueSize and size-prefixing
 * containers read it.
 */
package com.belrebex.mapproxy.protocol.ton;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;

import java.io.IOException;

public abstract class TonValue	
{
	/**
	 * Structural delimiters of the text form; readTextValue consumes each opening one before
	 * handing over, and isValidChar rejects all six inside a bare string.
	 */
	public static final char TON_OBJECT_BEGIN = '<';
	public static final char TON_OBJECT_END = '>';
	public static final char TON_ARRAY_BEGIN = '{';
	public static final char TON_ARRAY_END = '}';
	public static final char TON_BINARY_BEGIN = '(';
	public static final char TON_BINARY_END = ')';
	
	public static final char TON_KV_SEPARATOR = '=';
	public static final char TON_SPACE = ' ';
	public static final char TON_SINGLE_QUOTE = '\'';
	public static final char TON_DOUBLE_QUOTE = '\"';
	public static final char TON_UNICODE_TAG = 'u';
	public static final char TON_ESCAPE = '\\';
	public static final char TON_NEW_LINE = '\n';
	public static final char TON_HORI_TAB = '\t';

	/**
	 * Type codes written by writeBinary and mapped back to classes by createValueByType;
	 * TON_TYPE_UNKNOWN has no class.
	 */
	public static final short TON_TYPE_UNKNOWN = 0;
	public static final short TON_TYPE_STRING = 1;
	public static final short TON_TYPE_BINARY = 2;
	public static final short TON_TYPE_OBJECT = 3;
	public static final short TON_TYPE_FIX_ARRAY = 4;
	public static final short TON_TYPE_VAR_ARRAY = 5;
	
	/**
	 * Vector growth step and read chunk base; TonString reads binary strings in chunks of 32 times
	 * DEFAULT_BUF_INC_SIZE.
	 */
	public static final int DEFAULT_BUF_INC_SIZE = 128;
	public static final int DEFAULT_ARRAY_INC = 128;

    /**
     * Byte widths of fields in the binary form: a 2-byte type, a 4-byte size, a 4-byte element
     * count and a 2-byte element type, as used by getBinValueSize and TonVarArray.
     */
    public static final int TON_BIN_KEY_SIZE = 2;
    public static final int TON_BIN_TYPE_SIZE = 2;
    public static final int TON_BIN_SIZE_SIZE = 4;
    public static final int TON_BIN_NUM_SIZE = 4;
    public static final int TON_BIN_SUBTYPE_SIZE = 2;
	
    /**
     * Byte length of the contents alone, without the type and size header; subclasses keep it
     * equal to what writeBinContents emits.
     */
    protected int m_dwBinContentsSize = 0;

    protected static final int TON_READ_MORE = 0;
    protected static final int TON_READ_END = 1;
    protected static final int TON_READ_ERROR = 2;
    protected static final int TON_WRITE_END = 3;
    protected static final int TON_WRITE_ERROR = 4;

    
    /**
     * Checks whether the char is not one of the structural begin/end chars
     * @param c
     * @return
     */
    static boolean isValidChar( char c )
	{
		switch( c )
		{
		case TonValue.TON_ARRAY_BEGIN: 
		case TonValue.TON_ARRAY_END:
		case TonValue.TON_OBJECT_BEGIN: 
		case TonValue.TON_OBJECT_END:
		case TonValue.TON_BINARY_BEGIN:
		case TonValue.TON_BINARY_END:
			return false;
		}
		return true;
	}
    
    /**
     * Strips TON whitespace from the given stream
     * @param rBuf the stream to strip whitespace from.
     * @throws TonStreamException
     * @throws IOException
     */
    public static final void stripTonWhitespace(TonInputBuffer rBuf) throws TonStreamException, IOException
    {
        // Peeks before each read so the first non-whitespace char stays in the stream; with both
        // Java tests, space separators and whitespace such as tabs and line breaks are skipped.
        char cChar = rBuf.peek();
        while( Character.isSpaceChar( cChar ) || Character.isWhitespace( cChar ) )
        {
            rBuf.readChar();
            cChar = rBuf.peek();
        }
    }
    
    /**
     * Creates TonValue object.
     * @param rBuf Incoming Text parameter stream
     * @param rInterface TOCP interface
     * @return return TonValue instance
     * @throws TonReadException
     * @throws TonStreamException
     * @throws IOException
     */
    public static TonValue readTextValue(TonInputBuffer rBuf,TocpEntity rInterface)
    	throws TonReadException, TonStreamException, IOException
    {
        TonValue rValueRet = null;
       
        // Only the peeked char decides the type. The opening bracket of an array, object or binary
        // is consumed here, while a string's first char, quote or not, is left for
        // TonString.readText. Any other char, even a closing bracket, starts a string.
        switch(rBuf.peek())
        {
            case TonValue.TON_ARRAY_BEGIN:
            {
            	   rBuf.readChar();
                // Text arrays always become TonVarArray, never TonFixedArray.
                rValueRet = new TonVarArray();
                rValueRet.readText(rBuf, rInterface);
                break;
            }
            case TonValue.TON_OBJECT_BEGIN:
            {
            	   rBuf.readChar();
                rValueRet = new TonObject();
                rValueRet.readText(rBuf,rInterface);
                break;
            }
            case TonValue.TON_BINARY_BEGIN:
            {
            	   rBuf.readChar();
                rValueRet = new TonBinary();
                rValueRet.readText(rBuf,rInterface);
                break;
            }
            default:
            {
                rValueRet = new TonString();
                rValueRet.readText(rBuf, rInterface);
                break;
            }
        }
        return rValueRet;
    }
    
    public static void writeLineHeader( TonOutputBuffer rBuffer, int nIndentLevel )
		throws TonStreamException, TonWriteException
	{
    		// Writes CR LF and then two spaces per indent level, e.g. level 3 gives CR LF plus six
    		// spaces; level 0 or below gives only the line break.
    		byte[] chrLinefeed = {'\r', '\n'};
    		byte[] chrSpace = {' ', ' '};
    		rBuffer.write( chrLinefeed, 2 );
    		for( int i = 0; i < nIndentLevel; i ++ )
			rBuffer.write( chrSpace, 2 );
		
	}
    	
    public static void writeSpace( TonOutputBuffer rBuffer, int nSpaceNum )
		throws TonStreamException, TonWriteException
	{
		for( int i = 0; i < nSpaceNum; i ++ )
			rBuffer.write( TON_SPACE );
	}
	
	public static TonValue createValueByType( short wType )
	{
		TonValue rValue = null;
		// Returns null for any code without a case, including TON_TYPE_UNKNOWN and negative or
		// out-of-range codes.
		switch( wType )
		{
		case TON_TYPE_STRING:
			rValue = new TonString();
			break;
		case TON_TYPE_BINARY:
			rValue = new TonBinary();
			break;
		case TON_TYPE_OBJECT:
			rValue = new TonObject();
			break;
		case TON_TYPE_FIX_ARRAY:
			rValue = new TonFixedArray();
			break;
		case TON_TYPE_VAR_ARRAY:
			rValue = new TonVarArray();
			break;
		default:
			rValue = null;
			break;
		}
		return rValue;
	}
    
    /**
     * Reading binary type
     * @param rBuffer
     * @param rInterface
     * @throws TonStreamException
     * @throws TonReadException
     */
    public void readBinary( TonInputBuffer rBuffer, TocpEntity rInterface )
	    throws TonStreamException, TonReadException
	{
		// Reads only the 4-byte size; the type code that writeBinary puts before it is not read
		// here.
		readBinContents( rBuffer, rInterface, rBuffer.readInt() );
	}
	
    /**
     * Reading binary Contents type
     * @param rBuffer
     * @param rInterface
     * @param dwBinSize
     * @throws TonStreamException
     * @throws TonReadException
     */
	public abstract void readBinContents( TonInputBuffer rBuffer, TocpEntity rInterface, int dwBinSize )
			throws TonStreamException, TonReadException;

	/**
	 * Reading text format 
	 * @param rBuffer
	 * @param rInterface
	 * @throws TonReadException
	 * @throws IOException
	 * @throws TonStreamException
	 */
	public abstract void readText( TonInputBuffer rBuffer, TocpEntity rInterface )
			throws TonStreamException, TonReadException, IOException;
	
	/**
	 * Writing binary type
	 * @param rBuffer
	 * @throws TonStreamException
	 * @throws TonWriteException
	 */
	public void writeBinary( TonOutputBuffer rBuffer )
		throws TonStreamException, TonWriteException, IOException
	{
		// The header is the type and then the contents size. The size comes from the stored field,
		// so updateSize must have run after the last change for the header to match what
		// writeBinContents emits.
		rBuffer.write( getType() );
		rBuffer.write( m_dwBinContentsSize );
		writeBinContents( rBuffer );
	}
	
	public abstract void writeBinContents( TonOutputBuffer rBuffer )
		throws TonStreamException, TonWriteException, IOException;

	public abstract void writePrettyText( TonOutputBuffer rBuffer, int nIndentLevel )
		throws TonStreamException, TonWriteException;
	
	public abstract void writeCompactText( TonOutputBuffer rBuffer )
		throws TonStreamException, TonWriteException;
	
	public abstract short getType();
		
	public int getBinValueSize()
	{
		// Full encoded length including the header: a 2-byte string such as ab gives 2 + 4 + 2 =
		// 8.
		return TON_BIN_TYPE_SIZE + TON_BIN_SIZE_SIZE + m_dwBinContentsSize;
	}
	
	public int getBinContentsSize()
	{
		return m_dwBinContentsSize;
	}
	
	/**
	 * Recomputes m_dwBinContentsSize from the current value; TonVarArray calls it on each element
	 * before summing.
	 */
	public abstract void updateSize();
}
