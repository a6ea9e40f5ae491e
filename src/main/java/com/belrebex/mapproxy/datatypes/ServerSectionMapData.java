/*
 * Carries one server section's two encoded byte arrays, a client section id, a last-section flag
 * and a list of client section objects. writeExternal lays them out as: id, flag, each byte array
 * as an int length followed by its bytes, then a count followed by each client object.
 * readExternal reads the same sequence back. A null and an empty array both travel as length 0 and
 * come back as null; a null and an empty vector both come back as null.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Map data of one server section: encoded route edges, encoded overlap
 * section and the client section data.
 */
public class ServerSectionMapData implements Externalizable {
	
	public static final long serialVersionUID = 4353467687775446L;
	
	public byte		[] nominalRouteEdges;	
	public byte		[] overlapSection;
	public int         	clientSectionID;
	public boolean		isLastServerSection;
	public Vector		clientSectionData;

	public ServerSectionMapData () {
	
	}
	
    /** 
     * Save the state of this object.
     * 
     */	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(clientSectionID);
		out.writeBoolean(isLastServerSection);
		writeBytes(nominalRouteEdges, out);
		writeBytes(overlapSection, out);
		
		// A null list is written as a count of 0, so no objects follow.
		int nNumClientData = (null == clientSectionData)? 0 : clientSectionData.size();
		
		out.writeInt(nNumClientData);		
		
		if (nNumClientData > 0) {
			for (Enumeration e = clientSectionData.elements(); e.hasMoreElements();) {
				out.writeObject(e.nextElement());
			}
		}

	}

    /** 
     * Restore the state from the stream.
     * 
     */
    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
    	
    	clientSectionID = in.readInt();
    	isLastServerSection = in.readBoolean();
    	
    	nominalRouteEdges = readBytes(in);
    	overlapSection = readBytes(in);
    	
    	int nNumClientData = in.readInt();
		
		// With a count of 0 or less, clientSectionData is left unassigned, which on a fresh
		// instance means null.
		if (nNumClientData > 0) {
			
			clientSectionData = new Vector();
		
			for (int index = 0; index < nNumClientData; index++) {
				clientSectionData.addElement(in.readObject());
			}
		}    	
    }
    
	
	private  void writeBytes(byte[] b, ObjectOutput out) throws IOException {
	
		if (null == b || 0 == b.length)
			out.writeInt(0);
		else {
			out.writeInt(b.length);
			out.write(b, 0, b.length);
		}
	}

	/**
	 * read may deliver fewer bytes than requested, so the loop keeps reading at offset nRead until
	 * nLength bytes have arrived. For example, a 1000-byte array returned as 600 and then 400
	 * fills in two passes. A negative length is treated like 0 and yields null.
	 */
	private byte[] readBytes(ObjectInput in) throws IOException {
		int nRead = 0;
		byte [] b = null;
		
		int nLength = in.readInt();
		
		if (nLength > 0) {
			b = new byte[nLength];
			while (nRead < nLength) {
				int nMoreRead = in.read(b, nRead, nLength - nRead);
				if (nMoreRead < 0) {
					throw new IOException("premature end of byte stream");
				}
				nRead += nMoreRead;
			}
		}
		
		return b;
	}
	
}
