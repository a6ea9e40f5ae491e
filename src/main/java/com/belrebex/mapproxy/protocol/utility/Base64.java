package com.belrebex.mapproxy.protocol.utility;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Convert binary data ( 8 bits characters ) to base64 and vice versa.
 *
 * Base64 will transforms binary data to a group of special characters which
 * 7 bits or less are enough.
 * The mapping table is like this:
 * 
 * index 										Base64 
 *   0               'A'               16               'Q'
 *   1               'B'               17               'R'
 * 
 * ...              ...               ...              ...
 * 
 *  15               'P'               31               'f'
 *                                    32               'g'
 * ...              ...               ...              ...
 * 
 *  10               'K'               42               'q'
 *  11               'L'               43               'r'
 * 
 * ...              ...               ...              ...
 * 
 *  25               'Z'               51               'z'
 *  26               'a'               52               '0'
 * 
 * ...              ...               ...              ...
 * 
 *  41               'p'               61               '9'
 *  42               'q'               62               '+'
 * 
 * ...              ...               ...              ...
 * 
 *  51               'z'               'fillchar'       '='
 *                                     
 */
public class Base64 {
    /**
     * Padding character. Encoded output is always a multiple of four characters, and decode stops
     * at the first one it meets.
     */
    private final static int fillchar = '=';
    /**
     * A character's position in this table is its 6-bit value. Decode maps back with indexOf, so a
     * character not in the table yields -1.
     */
    private final static String cvt = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";


    /**
     * Calculate Decode Buffer Length
     * @param srcLen
     * @return
     */
    public static int getDecodeBufferLength( byte[] src, int srcLen ) {
    	// Upper bound on the decoded size: 3 output bytes per 4 characters, plus 3 bytes of slack.
    	// For example, srcLen 8 gives 48 / 8 + 3 = 9. The src argument is not read.
    	return srcLen * 6 / 8 + 3;
    }

    /**
     * Calculate byte length needed to encode.
     * 
     * @param src        source data
     * @param srcLen     source data size
     * @return 
     */
    public static int getEncodeBufferLength( byte[] src, int srcLen ) {
    	// Count of 6-bit characters, rounded up and then padded to a multiple of four. For
    	// example, srcLen 4 gives 32 bits, 5 full characters with 2 bits left over, so 6, padded
    	// to 8. This matches encode's output length.
    	int bits = srcLen * 8;
    	int len = bits / 6;

    	if( bits % 6 > 0 ) {
    		len ++;
    	}

    	if( len % 4 != 0 ) {
    		len += 4 - (len % 4);
    	}
    		
    	return len;
    }	

    /**
     * Convert BinaryToBase64
     * 
     * @param src    source data to be converted
     * @return
     */
    public static byte[] encode( byte[] src ) {
        // The initial capacity of 4 only sizes the first group; the buffer grows as groups are
        // appended.
        StringBuffer dest = new StringBuffer( 4 );

        // Each pass takes up to three bytes and always appends exactly four characters. The body
        // advances src_index itself, and the loop's increment moves past the third byte.
        for( int src_index = 0; src_index < src.length; src_index++ ) // Read data from src in groups of 3 bytes
        {
            // Use first 6 bits
            dest.append( cvt.charAt( ( src[src_index] >> 2 ) & 0x3f ) );

            // Use last 2 bits of src_data and first 4 bits of next src_data.
            int m = ( src[src_index] << 4 ) & 0x3f;
            // Move to the second byte of the group. The guards below cover input that ends after
            // one or two bytes.
            src_index ++;

            if( src_index < src.length ) {
                m |= ( src[src_index] >> 4 ) & 0x0f;
            }
            dest.append( cvt.charAt( m ) );

            if( src_index < src.length ) {
                // Use last 4 bits of src_data and first 2 bits of next src_data.
                m = ( src[src_index] << 2 ) & 0x3f;
                src_index ++;

                if( src_index < src.length ) {
                    m |= ( src[src_index] >> 6 ) & 0x03;
                }
                dest.append( cvt.charAt( m ) );
            } else {
                // Only one byte was left. Stepping past the end also makes the fourth character
                // '='. For example, a single byte encodes as two table characters followed by
                // "==".
                src_index ++;
                dest.append( ( char )fillchar );
            }

            // Use last 6 bits 
            if( src_index < src.length ) {
                // The mask keeps only the low 6 bits, so the sign extension of a negative byte has
                // no effect.
                dest.append( cvt.charAt( src[src_index] & 0x3f ) );
            } else {
                dest.append( ( char ) fillchar );
            }
        }
        
        // Every appended character is from the table or '=', so keeping only the low byte of each
        // loses nothing.
        return changeToBytes( dest.toString() );
    }

    /**
     * Convert Base64ToBinary
     * 
     * 
     * @param src       source data to be converted
     * @return
     */
    public static byte[] decode( byte[] src ) {
        // The initial capacity covers one group; each four-character group appends up to three
        // characters.
        StringBuffer dest = new StringBuffer( 3 );
        
        for( int src_index = 0; src_index < src.length; src_index ++ ) // Extract data from src_data in 8 bits character
        {
        	// Extract 6 bits data 
        	int m = cvt.indexOf( src[src_index] );
        	
        	// The second character of each group is read without a length check, so every group
        	// must supply at least two characters.
        	src_index ++;

        	// Extract 6 bits data again.
        	int k = cvt.indexOf( src[src_index] );
        	
        	// Use all 6 bits of 'm' and first 2 bits of 'k'
        	int c = m << 2;
        	c |= ( k >> 4 ) & 0x03;
        	// m is at most 63, so c fits in 8 bits and changeToBytes keeps it whole.
        	dest.append( ( char )c );

        	src_index ++;

            // Check 'fillchar', end of data 
            if( src_index >= src.length ) {
                // Input without padding may end after two or three characters of a group.
                break;
            }
            // The first '=' ends decoding entirely; anything after it is ignored.
            if( fillchar == ( char )src[ src_index ] ) {
                break;
            }
        	
            // Extract 6 bits data again.
        	m = cvt.indexOf( src[src_index] );
        	
        	// Use last 4 bits of 'k' and first 4 bits of 'm'
        	c = ( k << 4 ) & 0xf0;
        	c |= ( m >> 2 ) & 0x0f;
        	
        	dest.append( ( char )c );

        	src_index ++;
        	// Check 'fillchar', end of data 
            if( src_index >= src.length ) {
                break;
            }
            if( fillchar == ( char )src[ src_index ] ) {
                break;
            }
        	
            // Extract 6 bits data again.
            k = cvt.indexOf( src[src_index] );

            // Use last 2 bits of 'm' and all 6 bits of 'k'
        	c = ( m << 6 ) & 0xc0;
        	// k is not masked here, unlike the earlier steps.
        	c |= k;
        	
        	dest.append( ( char )c );
        	
        }

        // Each appended character holds one decoded byte in its low 8 bits.
        return changeToBytes( dest.toString() );
    }

    
    /**
     * Change byte array data to a character string, one character per byte.
     * Negative byte values become characters 0xff80 - 0xffff.
     * 
     * @param data
     * @return
     */
    private static String changeToString( byte[] data ) {
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < data.length; i ++ ) {
            sb.append( ( char )data[ i ] );
        }
        return sb.toString();
    }

    /**
     * Convert 16 bits character String to byte array, keeping the low 8 bits
     * of each character.
     * 
     * @param str
     * @return
     */
    private static byte[] changeToBytes( String str ) {
        byte[] dest = new byte[ str.length() ];
        for( int i = 0; i < dest.length; i ++ ) {
            dest[ i ] = ( byte )str.charAt( i );
        }
        return dest;
    }

    /**
     * Get file content to byte[]
     * 
     * @param file
     * @return
     */
    private static byte[] get_file_content( String file ) {
        byte[] d = null;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream( file );            
            // The buffer is sized from available(), and the file is read with a single read call.
            int size = fin.available();
            d = new byte[ size ];
            fin.read( d, 0, size );
            fin.close();
        } catch( Exception e ) {
        	e.printStackTrace();
        }
        
        // Stays null if opening or reading throws; the exception is only printed.
        return d;
    }

    /**
     * Save data into file
     * 
     * @param file_name
     * @param data
     */
    private static void set_file_content( String file_name, byte[] data ) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream( file_name );
            fout.write( data );
            fout.close();
        } catch( Exception e ) {
        	e.printStackTrace();
        }
    }

    /**
     * Test Unit
     * 
     * Some raw data will be processed, then a file will be read.
     * 
     * @param args
     */
    public static void main( String args[] ) {
		// Six bytes are exactly two groups of three, so they encode to eight characters with no
		// padding.
		final byte data[] = {65,68,80,0,97,97};
		
        byte[] base64 = null;
        byte[] data_decode = null;

    	base64 = encode( data );
    	data_decode = decode( base64 );
    	
    	System.out.println( "original:" );
		for( int i = 0; i < data.length; i ++ ) {
			System.out.print( (char)data[ i ] );
		}
		System.out.println( "" );
		System.out.println( "Encoded:" );
		for( int i = 0; i < base64.length; i ++ ) {
			System.out.print( (char)base64[ i ] );
		}
		System.out.println( "" );
		System.out.println( "Decoded:" );
		for( int i = 0; i < data_decode.length; i ++ ) {
			System.out.print( (char)data_decode[ i ] );
		}
		System.out.println( "" );
		
		// A file that cannot be read gives null content, and encode then throws; this try catches
		// that and prints it.
		try {
			String file = "C:\\Windows\\clock.avi";
			byte[] data_file = get_file_content( file );
			byte[] data_file_b64 = encode( data_file );
			byte[] data_file_b64_d = decode( data_file_b64 );
			
			set_file_content( "D:\\clock_java.base64", data_file_b64 );
			set_file_content( "D:\\clock_java.avi",  data_file_b64_d );
			
			// From C++ program
			byte[] data_file_b64_cpp = get_file_content( "D:\\clock_cpp.base64" );
			byte[] data_file_b64_cpp_d = decode( data_file_b64_cpp );
			
			set_file_content( "D:\\clock_cpp_java.avi", data_file_b64_cpp_d );
		} catch( Exception e ) {
			e.printStackTrace();
		}
    }

}
