/*
 * Renders a point feature as a semicolon-separated text record that starts with PF;1; and is
 * followed by coordinates, priority, type, name tokens and uncommon tokens. Unlike the background
 * records, it has no orientation or background type fields.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

public class TmsVecMapPoiFeature extends TmsVecMapFeature {
    public String toTxdString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PF;1;");
        if(pointList != null) {
            for(int i = 0; i < pointList.size(); i++) {
                LatLonPoint pt = (LatLonPoint)pointList.get(i); 
                if(i > 0) {
                    buf.append(",");
                }
                // Coordinates are cast to int, dropping any fraction toward zero, so lat 37.9 and
                // lon -122.4 append 37,-122.
                buf.append((int)pt.getLat());
                buf.append(",");
                buf.append((int)pt.getLon());
            }
        }
        buf.append(";");
        buf.append(this.prio);
        buf.append(";");
        buf.append(this.type);
        buf.append(";");
        if(namelist != null) {
            for(int i = 0; i < namelist.size(); i++) {
                TmsVecMapFeatNameToken tok = (TmsVecMapFeatNameToken)namelist.get(i);
                buf.append(tok.tag);
                buf.append("=");
                buf.append(tok.raw);
                // Every token, including the last, gets a trailing |, so two names give
                // tag=raw|tag=raw|; a null or empty list leaves an empty field between the
                // semicolons.
                buf.append("|");
            }
        }
        buf.append(";");
        if(uncommonList != null) {
            for(int i = 0; i < uncommonList.size(); i++) {
                TmsVecMapUncommonToken tok = (TmsVecMapUncommonToken)uncommonList.get(i);
                buf.append(tok.key);
                buf.append("=");
                buf.append(tok.value);
                buf.append("|");
            }
        }
        return buf.toString();
    }
}
