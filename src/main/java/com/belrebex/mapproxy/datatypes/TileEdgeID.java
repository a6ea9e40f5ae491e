/*
 * Packs an edge's begin and end coordinates into eight bytes of 16-bit offsets, while the
 * full-precision anchor stays in the shared BaseEdgeID. Begin values are stored relative to
 * edgeId's begin units with a bias of 32768. End values are stored relative to the decoded begin
 * unit with a bias of HALF_TILE_UNIT, so edgeId must be filled before any setter runs and the
 * begin setters must run before the end setters. Serialization writes the packed bytes first and
 * then hands off to edgeId.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TileEdgeID implements Externalizable {
	private static final long serialVersionUID = -8548322932936485836L;
	public BaseEdgeID edgeId;
	public static final int HALF_TILE_UNIT = 128;
	public static int TILE_SIZE_DM5 = 549;
	
	// Packed 16-bit offsets (little endian), in units of 360/2^24 degree:
	//   [0..1] begin lat, [2..3] begin lon (relative to edgeId),
	//   [4..5] end lat, [6..7] end lon (relative to the begin point)
	byte[] id = new byte[8]; 
	
	
	public TileEdgeID(){
		this(new BaseEdgeID());
	}

	public TileEdgeID(BaseEdgeID edgeId){
		this.edgeId = edgeId;
	}
	
	public void setBeginLat(double d) {
		// Degrees are shifted into 0..180 and converted to units of 360/2^24 degree, and only the
		// low 16 bits are kept. For example, d = 0 gives 4194304 units; with an edgeId begin unit
		// of 4194304 the result is 32768, stored as 0x00, 0x80, and getBeginLat then returns 0.
		int lat = (int) ((90 + d) * ((double) 16777216 / 360)) - edgeId.getBeginLatUnit() + 32768;
		id[0] = (byte) ((lat >>>  0) & 0xFF);
		id[1] = (byte) ((lat >>>  8) & 0xFF);
	}
    public double getBeginLat(){
        return ((double)(getBeginLatUnit()-32768))*(360.0/16777216) - 90; 
    }
    public int getBeginLatUnit(){
        return (((id[0] & 0xFF) << 0) + ((id[1] & 0xFF) << 8)) + edgeId.getBeginLatUnit(); 
    }
	public void setBeginLon(double d) {
		int lon = (int) ((180 + d) * ((double) 16777216 / 360)) - edgeId.getBeginLonUnit() + 32768;
		id[2] = (byte) ((lon >>>  0) & 0xFF);
		id[3] = (byte) ((lon >>>  8) & 0xFF);
	}
    public double getBeginLon(){
        return ((double)(getBeginLonUnit()-32768))*(360.0/16777216) - 180; 
    }
    public int getBeginLonUnit(){
        return (((id[2] & 0xFF) << 0) + ((id[3] & 0xFF) << 8)) + edgeId.getBeginLonUnit(); 
    }
	
	// End coordinates are stored relative to the begin coordinates
    public void setEndLat(double d) {
        // The begin unit is read back from id[0..1], so calling this before setBeginLat encodes
        // the end against whatever begin bytes are already there.
        int lat = (int) ((90 + d) * ((double) 16777216 / 360)) - getBeginLatUnit() + HALF_TILE_UNIT;
        id[4] = (byte) ((lat >>>  0) & 0xFF);
        id[5] = (byte) ((lat >>>  8) & 0xFF);
    }
    public double getEndLat(){
        return ((double)(getEndLatUnit()-HALF_TILE_UNIT))*(360.0/16777216) - 90; 
    }
    public int getEndLatUnit(){
        return (((id[4] & 0xFF) << 0) + ((id[5] & 0xFF) << 8)) + getBeginLatUnit() - 65536; 
    }
	public void setEndLon(double d) {
		int lon = (int) ((180 + d) * ((double) 16777216 / 360)) - getBeginLonUnit() + HALF_TILE_UNIT;
		id[6] = (byte) ((lon >>>  0) & 0xFF);
		id[7] = (byte) ((lon >>>  8) & 0xFF);
	}
    public double getEndLon(){
        return ((double)(getEndLonUnit()-HALF_TILE_UNIT))*(360.0/16777216) - 180; 
    }
    public int getEndLonUnit(){
        return (((id[6] & 0xFF) << 0) + ((id[7] & 0xFF) << 8)) + getBeginLonUnit() - 65536; 
    }
	
	
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// The eight packed bytes come before edgeId's fields, the same order that writeExternal,
		// marshal and unmarshal use.
		input.readFully(id);
		edgeId.readExternal(input);
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		output.write(id);
		edgeId.writeExternal(output);
	}

	public void marshal(ByteArrayOutputStream os) throws IOException {
	    os.write(id);
	    edgeId.marshal(os);
	}
	public void unmarshal(ByteArrayInputStream is) throws IOException {
	    is.read(id);
	    edgeId.unmarshal(is);
	}
	
}
