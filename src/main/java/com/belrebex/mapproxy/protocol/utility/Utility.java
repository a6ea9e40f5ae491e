package com.belrebex.mapproxy.protocol.utility;

/**
 * This is utility class to convert byte data into other primitive types
 * and to copy data between byte arrays.
 *
 */
public final class Utility {
	
	/**
	 * Convert byte data to short
	 * 
	 * @param b : high bits data
	 * @return
	 */
	public static final short convert2Short( byte[] b ) {
		// b[0] is the high byte and b[1] the low byte, so b must hold at least two bytes.
		return (short) ( (b[0] << 8) | (b[1] & 0xFF) );
	}
	
	/**
	 * Convert byte data to char
	 * 
	 * @param b
	 * @return
	 */
	public static final char convert2Char( byte[] b ) {
		// Only the first byte is used, and it is sign-extended into the char.
		return (char) b[0];
	}
	
	/**
	 * Convert byte data to integer.
	 * 
	 * @param b
	 * @return
	 */
	public static final int convert2Int( byte[] b ) {
		// Big-endian: b[0] is the most significant byte. b must hold at least four bytes.
		return ( b[0] << 24) |( (b[1] & 0xFF) << 16) | ( (b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}
	
	/**
	 * Convert byte data to boolean
	 * 
	 * @param b
	 * @return
	 */
	public static final boolean convert2Bool( byte[] b ) {
		// Any non-zero first byte counts as true.
		return b[0] != 0 ;
	}
	
    /**
     * Copy data between 2 arrays. 
     * 
     * @param dest_data        
     * @param dest_begin
     * @param src_data
     * @param src_begin
     * @param len
     * 
     * @return 0: failed;   others: copied data size
     */
    public static final int copyData( byte[] dest_data, int dest_begin, byte[] src_data, int src_begin, int len ) {
        // A return of 0 is used both for rejected arguments and for calls that copy nothing.
        if( dest_data == null || src_data == null || src_begin > src_data.length ||
                dest_data == null || src_data == null ) {
            return 0;
        }
        
        // Clamp the copy to the bytes left in the source. For example, a 14-byte source read from
        // 8 with len 10 copies at most 6.
        int len_copy = len;
        
        // Check overflow 
        if( src_begin + len_copy > src_data.length ) {
            len_copy = src_data.length - src_begin;
        }
        
        // Space left in dest after dest_begin; none left means nothing is copied.
        int len_avail = dest_data.length - dest_begin;
        
        if( len_avail <= 0 ) {
            return 0;
        }
        
        // Also clamp to the destination. For example, a 10-byte dest from 1 leaves 9, so a 7-byte
        // source with len 10 copies 7.
        if( len_avail < len_copy ) {
           len_copy = len_avail; 
        }
            
        for( int i = 0; i < len_copy; i ++ ) {
            dest_data[ i + dest_begin ] = src_data[ src_begin + i ];
        }
        
        // Never more than len, the bytes left in src, or the space left in dest.
        return len_copy;
    }
    
    /*
     * Test unit
     */
    public static void main( String[] args ) {
        // The cases below copy 6 bytes (source clamp), 0 bytes (src_begin at the end, len 0) and 7
        // bytes (source shorter than dest space).
        byte[] dest = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        byte[] src1 = "abcdefghijklmn".getBytes();
        byte[] src2 = "1111111".getBytes();
        
        // Normal
        copyData( dest, 0, src1, 8, 10 );
        
        // Overflow
        copyData( new byte[10], 0, src1, 10, 0 );

        // Overflow
        copyData( new byte[10], 1, src2, 0, 10 );

        System.out.println( "OK" );
        
    }
}
