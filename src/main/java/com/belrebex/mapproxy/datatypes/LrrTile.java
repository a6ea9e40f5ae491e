/*
 * Holds a tile's two corner points and its list of LrrEdge objects, and converts them to and from
 * two binary forms. readExternal and writeExternal use Java object streams with an int edge count.
 * marshal and unmarshal use a byte stream with a one-byte count, which limits a marshalled tile to
 * 255 edges. Each reader must consume fields in the order its writer produced them: minimum
 * corner, maximum corner, edge count, then the edges.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 *  A tile that knows its corners and the Edges that are inside it.
 */

public class LrrTile implements Externalizable {
    private static final long serialVersionUID = 821650632025583068L;

    /** Minimum corner of the tile */
    public LrrEdge.Point minCorner = new LrrEdge.Point();
    
    /** Maximum corner of the tile */
    public LrrEdge.Point maxCorner = new LrrEdge.Point();

    /**
     *  List of Edges in this tile.
     */
    public Vector edges = new Vector();
	
    public LrrTile() {
    }

    public void readExternal (ObjectInput input)
    throws IOException, ClassNotFoundException {
        minCorner.readExternal (input);
        maxCorner.readExternal (input);

        int edgeListLength = input.readInt();
        // A negative count keeps the current edges vector. writeExternal never writes one, because
        // it writes 0 for a null list.
        if (edgeListLength >= 0) {
            edges = new Vector();
            edges.ensureCapacity(edgeListLength);
            for (int i=0; i < edgeListLength; i++) {
                LrrEdge thisEdge = new LrrEdge();
                thisEdge.readExternal(input);
                edges.add(thisEdge);
            }
        }
    }

    public void writeExternal (ObjectOutput output) throws IOException {
        minCorner.writeExternal (output);
        maxCorner.writeExternal (output);

        if (edges == null) {
            // A null list is written as count 0, so it reads back as an empty Vector rather than
            // null.
            output.writeInt(0);
        }
        else {
            output.writeInt(edges.size());
            for (int i=0; i < edges.size(); i++) {
                ((LrrEdge)edges.get(i)).writeExternal (output);
            }
        }
    }

    /**
     * Write the corners, the edge count as a single byte, and each edge.
     */
    public void marshal(ByteArrayOutputStream outputStream) throws IOException {
        minCorner.marshal(outputStream);
        maxCorner.marshal(outputStream);

        if (edges == null) {
            outputStream.write(0);
        }
        else {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so 256 edges would be stored
            // as 0. Note that both corners are already in the stream when this throws.
            if (edges.size() > 255) {
                throw new IOException("Too many edges in tile to marshal: " + edges.size());
            }
            outputStream.write(edges.size());
            for (int i=0; i < edges.size(); i++) {
                ((LrrEdge)edges.get(i)).marshal(outputStream);
            }
        }
    }

    /**
     * Read back what marshal wrote.
     */
    public void unmarshal(ByteArrayInputStream inputStream) throws IOException {
        minCorner.unmarshal(inputStream);
        maxCorner.unmarshal(inputStream);

        // read() gives 0 to 255, or -1 at end of stream. On -1 the current edges are kept.
        int edgeListLength = inputStream.read();
        if (edgeListLength >= 0) {
            edges = new Vector();
            edges.ensureCapacity(edgeListLength);
            for (int i=0; i < edgeListLength; i++) {
                LrrEdge thisEdge = new LrrEdge();
                // Each edge gets its own new TileEdgeID and BaseEdgeID before its bytes are read,
                // so no two edges share these objects.
                thisEdge.tileEdgeId = new TileEdgeID(new BaseEdgeID());
                thisEdge.unmarshal(inputStream);
                edges.add(thisEdge);
            }
        }
    }

    /**
     *  Stringify this object.
     *
     *  @return the String version of this object.
     */
    public String toString() {
        String returnString = new String();
        returnString += "minCorner: " + minCorner.toString() + "\r\n";
        returnString += "maxCorner: " + maxCorner.toString() + "\r\n";
        // Only the edge count is shown, not the edges themselves.
        returnString += "edge num : " + edges.size();
        return returnString;
    }
}
