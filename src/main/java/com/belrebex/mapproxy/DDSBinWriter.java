/*
 * Builds a request in memory: a command name and '|', then "%name=value" pairs with '|' between
 * records, and "||" at the end. Text goes through an ISO-8859-1 writer, while binary values are
 * written as "%<length><name>=" followed by raw bytes straight to the stream, the form
 * DDSBinParser reads back.
 */
package com.belrebex.mapproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * This class writes DDS messages based on given parameters
 */

public class DDSBinWriter
{
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	OutputStreamWriter writer;
		
	public DDSBinWriter(String cmdName)
		throws IOException
	{
		writer = new OutputStreamWriter(out,"ISO-8859-1");
		writer.write(ProxySocket.convertUtfToIso(cmdName+"|"));
	}
	
	
	public void nextRecord()
		throws IOException
	{
		writer.write(ProxySocket.convertUtfToIso("|"));
	}
	
	public void writeParam(String param,String value)
		throws IOException
	{
		if (null == value || value.trim().length() <= 0)
			return;	
		
		if (param.equals("")) writer.write(ProxySocket.convertUtfToIso(value));
		else writer.write(ProxySocket.convertUtfToIso("%"+param+"="+value));
	}
	
	public void writeParam(String param)
		throws IOException
	{		
		writer.write(ProxySocket.convertUtfToIso("%"+param));
	}
	
	public void writeParam(String param,byte[] value)
		throws IOException
	{
		if (null != value && value.length>0){
			String val=""+value.length;
			writer.write(ProxySocket.convertUtfToIso("%"+val+param+"="));
			// The writer buffers text, so it must be flushed before raw bytes go to the stream, or
			// the bytes would land ahead of their own header.
			writer.flush();
			out.write(value);
		}
		else
			writer.write(ProxySocket.convertUtfToIso("%"+param+"="));
	}
	
	
	public byte[] toBytes()
		throws IOException
	{
		writer.write(ProxySocket.convertUtfToIso("||"));
		writer.flush();
		byte[] toRet = out.toByteArray();
		out.close();
		return toRet;
	}
	
}
