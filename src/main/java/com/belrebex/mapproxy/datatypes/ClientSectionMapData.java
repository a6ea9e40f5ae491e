/*
 * Carries a section id and two byte arrays through Java externalization. Each array is written as
 * an int length followed by its bytes, with null and empty arrays both written as length 0.
 * Reading maps a length of 0 back to null, so an empty array comes back as null.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ClientSectionMapData implements Externalizable {
    public static final long serialVersionUID = 3472323432723943080L;

    public int sectionID;
    public byte[] sectionData;
    public byte[] metaData;

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(sectionID);
        writeBytes(sectionData, out);
        // Write order must match the read order in readExternal.
        writeBytes(metaData, out);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        sectionID = in.readInt();
        sectionData = readBytes(in);
        metaData = readBytes(in);
    }

    private void writeBytes(byte[] b, ObjectOutput out) throws IOException {
        if (null == b || 0 == b.length) {
            out.writeInt(0);
        } else {
            out.writeInt(b.length);
            out.write(b);
        }
    }

    private byte[] readBytes(ObjectInput in) throws IOException {
        byte bytes[] = null;
        int nbytes = in.readInt();
        // A zero or negative length yields null without reading further.
        if (nbytes > 0) {
            bytes = new byte[nbytes];
            int rc = 0;
            int index = 0;
            // read may return fewer bytes than asked for, so it loops until nbytes are filled, and
            // a -1 from a stream that ends early raises an IOException.
            while (index < nbytes) {
                rc = in.read(bytes, index, (nbytes - index));
                if (rc < 0)
                    throw new IOException("premature end of byte stream");
                index += rc;
            }
        }
        return bytes;
    }
}
