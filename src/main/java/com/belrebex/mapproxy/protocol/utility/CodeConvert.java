package com.belrebex.mapproxy.protocol.utility;

/**
 * Tool for Unicode-8 encode & decode
 *
 */
public class CodeConvert
{
	// Get byte length of one character by first byte of Unicode-8 encoded data.
	static public int getCharLen( byte d )
	{ 
		// Stays 0 for bytes that cannot start a sequence: continuation bytes 0x80 to 0xbf, and
		// 0xfe or 0xff.
		int len = 0; 

		//	unicode(16bit[2 byte])  -> utf8 (8bit[1-4byte]) 
		//	U+0000~U+007F 1 [ 0 ]xxx xxxx 
		//	U+0080~U+07FF 2 [110]xx xxxx [10]xx xxxx 
		//	U+0800~U+FFFF 3 [1110]x xxxx [10]xx xxxx [10]xx xxxx 
		//  U+10000~U+... 4 [1111 0]xxx [10]xx xxxx [10]xx xxxx [10]xx xxxz 
		//  U+00200000~U+03FFFFFF; sample 
		//  U+04000000~U+7FFFFFFF; sample 
		if( ( d & 0x80 ) == 0 ) { // 0x.. - 1 byte 
			len = 1; 
		} else if( ( d & 0xe0 ) == 0xc0 ) { // 0xc0 - 0xdf 2 bytes 
			// d is sign-extended to int before masking. The masks keep only the low bits, so
			// comparing against constants like 0xc0 still works for negative bytes.
			len = 2; 
		} else if( ( d & 0xf0 ) == 0xe0 ) { // 0xe0 - 0xef 3 byte 
			len = 3; 
		} else if( ( d & 0xf8 ) == 0xf0 ) { // 0xf0 - 0xf7 4 byte 
			len = 4; 
		} else if( ( d & 0xfc ) == 0xf8 ) { // 0xf8 - 0xfb 5 byte 
			len = 5; 
		} else if( ( d & 0xfe ) == 0xfc ) { // 0xfc - 0xfd 6 byte 
			len = 6; 
		} 

		return len; 
	}	

	public static void main( String args[] )
	{
	}

}
