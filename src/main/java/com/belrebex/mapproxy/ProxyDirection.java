/*
 * Wraps a Route and its Directions for one origin-destination query and turns the direction steps
 * into forms for web, WAP and voice callers. Address, country, status and summary values are read
 * from and written to the Route, while step text and accumulated distance come from the
 * Directions. Both holders start null, so setRoute must run before any route accessor and
 * setDirections before any message method. The boolean overloads first store the unit choice on
 * the Route, and it stays in effect for later calls that omit the flag.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.route.Directions;
import com.belrebex.mapproxy.route.Route;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 * The purpose of this class is to provide a data representation of direction.
 */
public class ProxyDirection implements Serializable {
    private static final long serialVersionUID = 4573467832485239L;

    /** Route holder */
    Route route = null;

    /** Directions holder */
    Directions dir = null;

    /** The error codes that this calls might encounter. */
    public static final int NOT_FOUND    = 1;

    public static final int INVALID_ORIGIN = 2;
    public static final int INVALID_DESTINATION = 3;
    public static final int INTERNAL_PROXY_CLIENT_HAS_NOT_VALIDATED_INPUTS_YET = 4;


    /**
     * Returns the code held by the route's status; reportError is what records codes 2 to 4 there.
     */
    public int getErrorCode() {
        return (route.getStatus().getCode());
    }

    public String getErrorMessage() {
        return (route.getStatus().getMessage());
    }

    // Set and Get Methods
    public void setRoute(Route tempRoute) {route = tempRoute;}

    public Route getRoute() {return (route);}

    /**
     * Country, origin and destination live on the route, not in this object, so they need setRoute
     * to have been called first.
     */
    public void setCountry(String c) {route.setCountry(c);}
    public String getCountry() {return route.getCountry();}

    public void setDirections(Directions tempDir) {dir = tempDir;}

    public Directions getDirections() {return (dir);}

    public void setOrigAddress(ProxyAddress orgA) {
        route.setOrigAddress(orgA);
    }

    public ProxyAddress getOrigAddress() {return (route.getOrigAddress());}

    public void setDestAddress(ProxyAddress dstA) {
        route.setDestAddress(dstA);
    }

    public ProxyAddress getDestAddress() {return (route.getDestAddress());}

    // unit 0 is metric, unit 1 is imperial
    private void setUnit(boolean isMetric) {
        if (isMetric) {
            route.setUnit(0);
        } else {
            route.setUnit(1);
        }
    }

    /**
     * The unit is set on the route before processing and is not restored afterwards.
     */
    public Vector getDirectionMessage(DocumentImpl docRoot, boolean isMetric) {
        setUnit(isMetric);
        return (getDirectionMessage(docRoot));
    }
    /**
     * Returns whatever Vector processDirectionMessage builds against the caller's document.
     */
    public Vector getDirectionMessage(DocumentImpl docRoot) {
        return (dir.processDirectionMessage(docRoot));
    }

    public String[] getDirectionMessageForWeb(boolean isMetric) {
        setUnit(isMetric);
        return (getDirectionMessageForWeb());
    }

    /**
     * Processing runs on a throwaway document whose result is dropped; the strings are then taken
     * from dir's own message list after that call.
     */
    public String[] getDirectionMessageForWeb() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
        return getDirectionsInString();
    }

    public String[] getDirectionMessageForWap(boolean isMetric) {
        setUnit(isMetric);
        return getDirectionMessageForWap();
    }

    /**
     * Same steps as the web variant: one string per entry of dir's message list.
     */
    public String[] getDirectionMessageForWap() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
        String astrDir[] = getDirectionsInString();
        return astrDir;
    }

    public Vector getDirectionMessageForVoice(boolean isMetric) {
        setUnit(isMetric);
        return(getDirectionMessageForVoice());
    }

    /**
     * Returns dir's message list itself after processing, not the Vector produced from the
     * throwaway document.
     */
    public Vector getDirectionMessageForVoice() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
        return (dir.getDirectionMessage());
    }

    /**
     * Each entry becomes its toString text, and its class name is logged with it at level 3; an
     * empty list gives a zero-length array.
     */
    private String[] getDirectionsInString() {
        Vector vecDirectionBrief = dir.getDirectionMessage();
        String strDirections[] = new String [vecDirectionBrief.size()];
        for(int i = 0; i < vecDirectionBrief.size(); i++) {
            strDirections[i] = vecDirectionBrief.elementAt(i).toString();
            Global.P(3, vecDirectionBrief.elementAt(i).getClass().getName()
                     + " --- "+ strDirections[i]);
        }
        Global.P(3,"=============================================================================\n\n");
        return(strDirections);
    }

    public void printRawRoute() {
        Global.P(3,route.toString());
    }

    /**
     * Each print method only runs direction processing on a fresh document and discards the
     * result.
     */
    public void printRaw() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
    }

    public void printWebResult() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
    }

    public void printWapResult() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
    }

    public void printVoiceResult() {
        DocumentImpl docRoot = new DocumentImpl();
        dir.processDirectionMessage(docRoot);
    }

    public boolean isValid() { return (route.isValid());}

    /**
     * Time and summary distance come from the route summary, while accumulated distance below
     * comes from the directions.
     */
    public double getSummaryTime(){
        return (route.getRouteSummary().getSummaryTime());
    }
    public double getAccumulatedDistance() {
        return (dir.getAccumulatedDistance());
    }
    public double getSummaryDistance(){
        return (route.getRouteSummary().getSummaryDistance());
    }

    public String getSummaryTimeString(){
        return (route.getRouteSummary().getSummaryTimeString());
    }

    public String getSummaryDistanceUnit(){
        return (route.getRouteSummary().getSummaryDistanceUnit());
    }

    public String getSummaryDistanceString(){
        return (route.getRouteSummary().getSummaryDistanceString());
    }

    /**
     * Records in the route status which of the addresses have not been
     * validated by the proxy client.
     */
    public void reportError(ProxyAddress origin, ProxyAddress destination)
    {
        // Null and an address that reports itself invalid are treated alike. Later setMessage
        // calls overwrite earlier ones, so the status ends with 2 when only the origin fails, 3
        // when only the destination fails, and 4 when both fail, since both single checks run
        // before the combined one. When both pass, the status is left as it was.
        if (origin == null || !origin.isValid()) {
            route.getStatus().setMessage(INVALID_ORIGIN);
            Global.P("MapProxy::reportError: Origin Has Not Been Validated by Proxy Client");
        }

        if (destination == null || !destination.isValid()) {
            route.getStatus().setMessage(INVALID_DESTINATION);
            Global.P("MapProxy::reportError: Destination Has Not Been Validated by Proxy Client");
        }

        if ((origin == null || !origin.isValid()) &&
            (destination == null || !destination.isValid())) {
            route.getStatus().setMessage(INTERNAL_PROXY_CLIENT_HAS_NOT_VALIDATED_INPUTS_YET);
            Global.P("MapProxy::reportError: Both Orig/Dest Have Not Been Validated Client");
        }

    }

}
