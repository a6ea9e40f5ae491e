/*
 * Turns an origin and destination address into driving directions. Every public overload forwards
 * to getDirectionInternal, filling -999.0 for a missing heading and null for a missing dataset,
 * with getDirectionX passing true for extendedDDX and getDirection false. Valid addresses go to
 * computeRoute, which sends a routing request through CommProxy with the dataset in a TnContext
 * and lets the Route parse the reply; the route and its Directions are wrapped in a
 * ProxyDirection. Invalid addresses give a ProxyDirection holding a route and an error report
 * instead, and no request is sent.
 */
package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.RouteSetting;
import com.belrebex.mapproxy.route.Directions;
import com.belrebex.mapproxy.route.Route;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.Serializable;

/**
 * <p>
 * This class provides driving directions
 * </p>
 */

public class GetDirection implements Serializable {
	private static final long serialVersionUID = 3479850659723934457L;

    public static ProxyDirection getDirectionX(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, double myHeading,
            String dataset) throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                myHeading, true, dataset);
    }

    public static ProxyDirection getDirection(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, double myHeading,
            String dataset) throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                myHeading, false, dataset);
    }

    public static ProxyDirection getDirection(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType) throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                -999.0, false, null);
    }

    public static ProxyDirection getDirection(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, String dataset)
            throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                -999.0, false, dataset);
    }

    public static ProxyDirection getDirection(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, double myHeading)
            throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                myHeading, false, null);
    }

    public static ProxyDirection getDirectionX(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType) throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                -999.0, true, null);
    }

    public static ProxyDirection getDirectionX(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, String dataset)
            throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                -999.0, true, dataset);
    }

    public static ProxyDirection getDirectionX(ProxyAddress fromAddress,
            ProxyAddress toAddress, int routingType, double myHeading)
            throws ProxySocketException {
        return getDirectionInternal(fromAddress, toAddress, routingType,
                myHeading, true, null);
    }

    /**
     * <p>
     * Determine driving directions from <b>fromAddress</b> to <b>toAddress</b>
     * using the routing style specified by <b>routingType</b>.
     * </p>
     * 
     * @param fromAddress
     *            Valid ProxyAddress for start of route.
     * @param toAddress
     *            Valid ProxyAddress for end of route (destination).
     * @param routingType
     *            Type of route desired by user.
     * @return ProxyDirection object.
     */
    protected static ProxyDirection getDirectionInternal(
            ProxyAddress fromAddress, ProxyAddress toAddress, int routingType,
            double myHeading, boolean extendedDDX, String dataset)
            throws ProxySocketException {
        Global.P(3, "MapProxy::GetDirection:getDirection()");

        ProxyDirection returnD = new ProxyDirection();

        // A null address or one failing isValid takes the error path; the Route is still built and
        // set so the result carries both inputs.
        if (fromAddress == null || !fromAddress.isValid() || toAddress == null
                || !toAddress.isValid()) {
            // errorStatus
            returnD.setRoute(new Route(fromAddress, toAddress, routingType, myHeading, dataset));
            returnD.reportError(fromAddress, toAddress);
        } else {
            Route aRoute = null;
            // A non-empty dataset selects the constructor that also takes the origin's country as
            // text, "" when it has none; otherwise the origin's geocoding source is passed in
            // place of a dataset.
            if (dataset != null && dataset.length() != 0)
                aRoute = new Route(fromAddress, toAddress, routingType,
                        myHeading, dataset, fromAddress.getCountry() == null ? "" : fromAddress.getCountry().toString());
            else
                aRoute = new Route(fromAddress, toAddress, routingType,
                        myHeading, fromAddress.getGeocodingSource());

            // computeRoute fills in and returns the same Route it receives, so the Directions
            // below are built from the parsed route.
            aRoute = computeRoute(aRoute, extendedDDX);

            // Create Directions
            Directions dirs = new Directions(aRoute);

            // Insert route and directions into ProxyDirection object
            returnD.setRoute(aRoute);
            returnD.setDirections(dirs);
        }

        return returnD;

    }

    /**
     * Computes a route using the input route, returning an updated version of it
     * 
     * @exception ProxySocketException
     *                On error
     */
    private static Route computeRoute(Route aRoute, boolean extendedDDX)
            throws ProxySocketException {
        // Make local copies of parameters in member route object
        ProxyAddress aFrom = aRoute.getOrigAddress();
        ProxyAddress aTo = aRoute.getDestAddress();
        // Every request parameter is read back from the Route rather than taken from the caller,
        // so computeRoute depends only on its argument.
        int routingType = aRoute.getRouteStyle().get();
        double heading = aRoute.getOrigHeading();
        String dataset = aRoute.getDataSet();

        // OK, get a route from the DDS via sendRoutingRequest
        // set up the context with the dataset
        TnContext context = null;
        context = new TnContext();
        // The dataset reaches CommProxy only through this context property, not through the
        // RouteSetting.
        context.addProperty("dataset", dataset);
        CommProxy proxy = new CommProxy(context);
        // The request is sent before getResponse is read below; the RouteSetting bundles the
        // heading, the routing type and the route's country, converted by Country.valueOf.
        proxy.sendRoutingRequest(aFrom, aTo, new RouteSetting(heading,
                routingType, true, Country.valueOf(aRoute.getCountry()), 1, 1));

        // The reply is parsed into the same Route object, which is then returned to
        // getDirectionInternal.
        aRoute.parseDDXRoute(proxy.getResponse());

        return aRoute;
    }
}
