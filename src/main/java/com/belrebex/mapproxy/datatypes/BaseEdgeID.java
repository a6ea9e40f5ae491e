/*
 * Packs an edge's begin and end coordinates into a 10-byte id. Begin latitude and longitude are
 * each stored as a 24-bit unsigned unit count, low byte first; the end point is stored as 16-bit
 * offsets from the begin units, biased by HALF_MAX_EDGE_UNIT. The end setters read the begin
 * units, so begin values must be set before end values. Serialization and marshalling copy the 10
 * raw bytes.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class BaseEdgeID implements Externalizable {
    private static final long serialVersionUID = -9026466208367534393L;

    public static double EARTH_CIRCUMFERENCE = 40000000.0;

    public static final int ID_SIZE = 0x1000000; // 24 bits
    /**
     * One unit is 360 / 2^24 ≈ 0.0000215 degrees.
     */
    public static final double UNIT_TO_DEGREE = 360.0 / ID_SIZE;
    public static final double DEGREE_TO_UNIT = 1.0 / UNIT_TO_DEGREE;
    public static final int HALF_MAX_EDGE_UNIT = 0x08000;

    /**
     * Layout: bytes 0-2 begin latitude, 3-5 begin longitude, 6-7 end latitude offset, 8-9 end
     * longitude offset, low byte first in each.
     */
    byte[] id = new byte[10]; // 3 for each start position, 2 each for the two differences

    public BaseEdgeID() {
    }

    public BaseEdgeID(double myBeginLat, double myBeginLon, double myEndLat, double myEndLon) {
        setBeginLat(myBeginLat);
        setBeginLon(myBeginLon);
        setEndLat(myEndLat);
        setEndLon(myEndLon);
    }

    /**
     * Copies the 10 bytes starting at offset; myid must hold at least offset + 10 bytes.
     */
    public BaseEdgeID(byte[] myid, int offset) {
        for (int i = 0; i < id.length; ++i)
            id[i] = myid[offset + i];
    }

    public void setBeginLat(double beginLat) {
        // Latitude is shifted by 90 so -90..90 becomes 0..180 degrees, and the int cast truncates
        // toward zero. E.g. 0.0 gives 90 × 2^24 / 360 = 4194304 = 0x400000, stored as 00 00 40.
        int unitBeginLat = (int) ((beginLat + 90.0) * DEGREE_TO_UNIT);
        id[0] = (byte) ((unitBeginLat >>> 0) & 0xFF);
        id[1] = (byte) ((unitBeginLat >>> 8) & 0xFF);
        id[2] = (byte) ((unitBeginLat >>> 16) & 0xFF);
    }

    public double getBeginLat() {
        return getBeginLatUnit() * UNIT_TO_DEGREE - 90.0;
    }

    public int getBeginLatUnit() {
        return ((id[0] & 0xFF) << 0) +
                ((id[1] & 0xFF) << 8) +
                ((id[2] & 0xFF) << 16);
    }

    public void setBeginLon(double beginLon) {
        // Longitude is shifted by 180; exactly 180.0 gives 2^24, whose low 24 bits are 0.
        int unitBeginLon = (int) ((beginLon + 180.0) * DEGREE_TO_UNIT);
        id[3] = (byte) ((unitBeginLon >>> 0) & 0xFF);
        id[4] = (byte) ((unitBeginLon >>> 8) & 0xFF);
        id[5] = (byte) ((unitBeginLon >>> 16) & 0xFF);
    }

    public double getBeginLon() {
        return getBeginLonUnit() * UNIT_TO_DEGREE - 180.0;
    }

    public int getBeginLonUnit() {
        return ((id[3] & 0xFF) << 0) +
                ((id[4] & 0xFF) << 8) +
                ((id[5] & 0xFF) << 16);
    }

    public void setEndLat(double endLat) {
        // Offset from the begin unit plus 0x8000, so differences from -32768 to 32767 units (about
        // ±0.70 degrees) fit in 16 bits; the mask keeps only the low 16 bits of anything larger.
        int unitEndLat = ((int) ((endLat + 90.0) * DEGREE_TO_UNIT)) - getBeginLatUnit() + HALF_MAX_EDGE_UNIT;
        id[6] = (byte) ((unitEndLat >>> 0) & 0xFF);
        id[7] = (byte) ((unitEndLat >>> 8) & 0xFF);
    }

    public double getEndLat() {
        // getEndLatUnit still includes the 0x8000 bias, so it is removed here before converting to
        // degrees.
        return (getEndLatUnit() - HALF_MAX_EDGE_UNIT) * UNIT_TO_DEGREE - 90.0;
    }

    public int getEndLatUnit() {
        return (((id[6] & 0xFF) << 0) +
                ((id[7] & 0xFF) << 8)) + getBeginLatUnit();
    }

    public void setEndLon(double endLon) {
        int unitEndLon = ((int) ((endLon + 180.0) * DEGREE_TO_UNIT)) - getBeginLonUnit() + HALF_MAX_EDGE_UNIT;
        id[8] = (byte) ((unitEndLon >>> 0) & 0xFF);
        id[9] = (byte) ((unitEndLon >>> 8) & 0xFF);
    }

    public double getEndLon() {
        return (getEndLonUnit() - HALF_MAX_EDGE_UNIT) * UNIT_TO_DEGREE - 180.0;
    }

    public int getEndLonUnit() {
        return (((id[8] & 0xFF) << 0) +
                ((id[9] & 0xFF) << 8)) + getBeginLonUnit();
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        in.readFully(id);
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.write(id);
    }

    public void marshal(ByteArrayOutputStream oo) throws IOException {
        oo.write(id);
    }

    public void unmarshal(ByteArrayInputStream oi) throws IOException {
        // ByteArrayInputStream.read may return fewer than 10 bytes at the end of its data, leaving
        // the rest of id with its earlier values.
        oi.read(id);
    }

}
