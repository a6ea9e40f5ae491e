package com.belrebex.mapproxy.config;

import com.belrebex.mapproxy.datatypes.Country;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Represents a MapProxy Configuration. A default MapProxyConfig instance is 
 * provided to be used as a Singleton.
 * <p>
 * MapProxy Configuration is loaded from an XML stream (for example, the default
 * MapProxyConfig instance is an XML stream describing the default configuration).
 */
public class MapProxyConfig
{
	public final static String GEOCODING_REQUEST = "geocoding";
	public final static String RGC_REQUEST = "rgc";
	public final static String TNGEO_REQUEST = "tngeo";
	public final static String ROUTING_REQUEST = "routing";
	public final static String POI_REQUEST = "poi";
	public final static String CONTENTS_REQUEST = "contents";
	public final static String IMAGE_REQUEST = "image";
	public final static String VECTOR_MAP_REQUEST = "vectormap";
	public final static String PTP_REQUEST = "ptp";

	private Vector serverSets = new Vector();
	/** 
	 * Default ServerSet described in this MapProxyConfig. It is identified as
	 * the ServerSet whose name matches the "defaultServerSet" attribute of the
	 * root element.
	 */
	private ServerSet defaultServerSet = null;

	/**
	 * Created lazily on the first call, from a classpath resource. If loading fails, the error is
	 * printed and null is returned. The field stays null, so the next call tries again.
	 */
	private static MapProxyConfig defaultConfigInstance = null;
	public static MapProxyConfig getDefaultInstance()
	{
		try
		{
			if (defaultConfigInstance == null)
			{
				InputStream is = MapProxyConfig.class.getResourceAsStream("/config/MapproxyConfig.xml");
				try
				{
					defaultConfigInstance = new MapProxyConfig(is);
				}
				finally
				{
					if (is != null)
						is.close();
				}
			}
		}
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return defaultConfigInstance;
	}

	/**
	 * Constructs a MapProxyConfig instance from the XML InputStream.
	 */
	public MapProxyConfig(InputStream is) throws IOException, DOMException
	{
		try
		{
			// If the parser does not support a feature set below, setFeature throws
			// ParserConfigurationException, which is rethrown as a DOMException.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Node dtroot = factory.newDocumentBuilder().
				parse(is).getFirstChild();

			// Only the document's first child is examined, so a leading comment or doctype node
			// fails this check.
			if (!"mapproxyConfig".equals(dtroot.getNodeName()))
				throw new DOMException(DOMException.SYNTAX_ERR, "root element must be <mapproxyConfig>");

			// Stays null when the attribute is absent. equals(null) is then false for every set,
			// so there is no default ServerSet.
			String defaultSetName = null;

			if (((Element)dtroot).hasAttribute("defaultServerSet"))
				defaultSetName = ((Element)dtroot).getAttribute("defaultServerSet");
					
			NodeList children = dtroot.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (Node.ELEMENT_NODE == child.getNodeType() && "serverSet".equals(child.getNodeName())){
					ServerSet ss = new ServerSet((Element)child);
					// If several sets share the default name, the last one becomes the default.
					if (ss.getServerSetName().equals(defaultSetName))
						defaultServerSet = ss;
					// Document order is kept, and the lookups below return the first matching set.
					serverSets.add(ss);
				}
			}
		}
		catch (SAXException se)
		{
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "sax parser exception: " + se.getMessage());
		}
		catch (ParserConfigurationException pe)
		{
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "parser config exception: " + pe.getMessage());
		}
	}

	/**
	 * Returns the default ServerSet specified in this MapProxyConfiguration
	 */
	public ServerSet getDefaultServerSet()
	{
		return defaultServerSet;
	}

	/** 
	 * Returns an Iterator over the ServerSets specified in this MapProxyConfig
	 * through the zero-or-more <serverSet> element in the mapproxy config xml
	 * file.
	 */
	public Iterator getServerSets()
	{
		return serverSets.iterator();
	}

	/**
	 * Returns the number of ServerSets specified in this MapProxyCOnfig
	 */
	public int getNumServerSets()
	{
		return serverSets.size();
	}

	/** 
	 * Returns the ServerSet described in this configuration instance that covers 
	 * a specific Country. Optionally, the method will return the default 
	 * ServerSet.
	 * @param country The country for which you want to get the server set 
	 *     information for.
	 * @param returnDefaultServerSet Whether to return the default ServerSet, 
	 *     if one exists.  The default ServerSet typically covers all 
	 *     countries.
	 * @return As ServerSet which covers the specified country, the default 
	 *     ServerSet if doesn't find a ServerSet that covers the country, or
	 *     null.
	 */
	public ServerSet getServerSet (Country country,  boolean returnDefaultServerSet)
	{
		// The first set in document order that covers the country wins. The default is only a
		// fallback.
		for (Iterator i = getServerSets(); i.hasNext(); )
		{
			ServerSet ss = (ServerSet)i.next();
			if (ss.isCountryCovered(country))
				return ss;
		}
		return (returnDefaultServerSet) ? defaultServerSet : null;
	}

	/** 
	 * Returns the ServerSet described in this configuration instance whose 
	 * bounding box covers a specific geolocation/latlon pair.  Optionally, the
	 * method will return the default ServerSet.
	 * @param lat The latitude.
	 * @param lon The longitude.
	 * @param returnDefaultServerSet Whether to return the default ServerSet, 
	 *     if one exists.  The default ServerSet typically covers all 
	 *     countries.
	 * @return A ServerSet which covers the specified geolocation, the default 
	 *     ServerSet if doesn't find a ServerSet that covers the geolocation, or
	 *     null.
	 */
	public ServerSet getServerSet (double lat, double lon, boolean returnDefaultServerSet)
	{
		for (Iterator i = getServerSets(); i.hasNext(); )
		{
			ServerSet ss = (ServerSet)i.next();
			for (Iterator i2 = ss.getBoundingBoxes(); i2.hasNext(); )
			{
				Rectangle2D.Double bounds = (Rectangle2D.Double)i2.next();
				// Rectangle x is longitude and y is latitude, so lon is passed first. Minimum
				// edges are inside and maximum edges outside: a box from lat 30 to 40 holds 30 but
				// not 40.
				if (bounds.contains(lon, lat))
					return ss;
			}
		}
		return (returnDefaultServerSet) ? defaultServerSet : null;
	}

	/** 
	 * Returns the ServerSet that covers both of the specified geolocations.
	 * @param fromLat The latitude of the first geolocation.
	 * @param fromLon The longitude of the first geolocation.
	 * @param toLat The latitude of the second geolocation.
	 * @param toLon The longitude of the second geolocation.
	 * @return A ServerSet which covers both geolocations, or null if either
	 *     geolocation is not covered or they are covered by different
	 *     ServerSets.
	 */
	public ServerSet getServerSet (double fromLat, double fromLon, double toLat, double toLon)
	{
		// Both lookups skip the default set, so a point covered only by the default yields null.
		ServerSet fromServerSet = getServerSet(fromLat, fromLon, false);
		ServerSet toServerSet = getServerSet(toLat, toLon, false);
		if (null == fromServerSet) return null;
		if (null == toServerSet) return null;
		// Identity comparison works because each ServerSet is built once per <serverSet> element,
		// and every lookup returns that same instance.
		if (fromServerSet != toServerSet) return null;
		return fromServerSet;
	}

}
