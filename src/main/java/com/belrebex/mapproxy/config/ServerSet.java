package com.belrebex.mapproxy.config;

import com.belrebex.mapproxy.datatypes.Country;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a ServerSet.  Each ServerSet specified in the MapProxy Configuration covers
 * one or more geographic areas and maps each of the possible map requests types to a
 * Server.
 */
public class ServerSet
{
	public static final String PROP_CN_GEOCODING = "cngeocoding";
	public static final String PROP_CN_VERSION = "cnversion";
	public static final String PROP_USE_TIMED_SOCKET = "useTimedSocket";
	public static final String PROP_SOCKET_CREATE_TIMEOUT = "socketCreateTimeout"; 
	public static final String PROP_RETRY_ATTEMPTS = "retryAttempts"; 
	public static final String PROP_TRAFFIC_SUPPORT = "trafficSupport";

	/** The name of this ServerSet */	
	private String name = null;
	/** mapping between the possible message types and the Server specifications */
	private Hashtable hostMap = new Hashtable();
	/**
	 * Defaults from initSettings merged with serverSetConfig attributes. All values are kept as
	 * strings.
	 */
	private Properties settings = new Properties();
	/** Countries that this ServerSet covers */
	private HashSet countries = new HashSet(); // Set of Country objects
	/** Boxes of geolocation that this ServerSet covers */
	private Vector boxes = new Vector(); // Vector of Rectangle2D.Double objects
	
	/**
	 * Initializes the Hashtable of default settings.  
	 */
	private void initSettings ()
	{
		// Every key set here has a value even if the XML omits it.
		settings.clear();
		
		settings.put (PROP_USE_TIMED_SOCKET, "false");
		settings.put (PROP_SOCKET_CREATE_TIMEOUT, "2000");
		settings.put (PROP_RETRY_ATTEMPTS, "2");
		settings.put (PROP_CN_VERSION, "5.0");
		settings.put (PROP_CN_GEOCODING, "false");
		settings.put (PROP_TRAFFIC_SUPPORT, "false");
	}
	
	/** Constructs a ServerSet instance described by the specified node in a
	 * xml document
	 * @param nSvrSet The XML element describing this ServerSet, should be a
	 * node named "serverSet".
	 */
	public ServerSet (Element nSvrSet) throws DOMException
	{
		// Must run before the children are parsed, so that serverSetConfig attributes override
		// these defaults instead of being overwritten by them.
		initSettings ();
		
		if (!"serverSet".equals(nSvrSet.getNodeName()))
			throw new DOMException(DOMException.SYNTAX_ERR, "expected <serverSet>, got <" + nSvrSet.getNodeName() + ">");

		name = checkAndGetAttribute (nSvrSet, "name");
		
		NodeList nllElemChildren = nSvrSet.getChildNodes();
		for (int j = 0; j < nllElemChildren.getLength(); j++)
		{
			if (Node.ELEMENT_NODE != nllElemChildren.item(j).getNodeType())
					continue;
			
			Element eConfig = (Element)nllElemChildren.item(j);                 
			// Unknown child elements are skipped. A repeated region or hostMapping replaces the
			// earlier one, while repeated serverSetConfig elements merge key by key, with later
			// values winning.
			if ("serverSetConfig".equals(eConfig.getNodeName()))
				parseServerSetConfig(eConfig);
			else if ("region".equals(eConfig.getNodeName()))
				parseRegion(eConfig);
			else if ("hostMapping".equals(eConfig.getNodeName()))
				parseHostMapping(eConfig);
		}
	}
	
	private void parseServerSetConfig(Element nConfig)
		throws DOMException
	{
		NamedNodeMap a = nConfig.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
		{
			Node n = a.item(i);
			if (Node.ATTRIBUTE_NODE == n.getNodeType())
			{
				// Any attribute name is stored, not only the PROP_ constants.
				settings.put (n.getNodeName(), n.getNodeValue());
			}
		}
	}
	
	private void parseRegion(Element nRegion)
		throws DOMException
	{
		// Built locally and assigned only after both checks below pass, so a rejected region never
		// replaces the fields.
		HashSet cc = null;
		Vector bx = null;
		NodeList nlnRC = nRegion.getChildNodes();
		for (int j = 0; j < nlnRC.getLength(); j++) {
			Node nnRC = nlnRC.item(j);
			if (Node.ELEMENT_NODE == nnRC.getNodeType())
			{
				if ("countries".equals(nnRC.getNodeName()))
				{
					// Tokens are passed untrimmed, so "US, CA" yields " CA". An empty countryCodes
					// attribute yields no token, leaves cc null and fails below.
					StringTokenizer toks = new StringTokenizer(
							checkAndGetAttribute ((Element)nnRC, "countryCodes"), ",");
					while (toks.hasMoreTokens())
					{
						if (null == cc)
							cc = new HashSet();
						cc.add(Country.valueOf(toks.nextToken()));
					}
				}
				else if ("area".equals(nnRC.getNodeName()))
				{
					NodeList nlnBox = nnRC.getChildNodes();
					for (int k = 0; k < nlnBox.getLength(); k++) {
						Node nnBox = nlnBox.item(k);
						if (Node.ELEMENT_NODE == nnBox.getNodeType() && 
							"boundingBox".equals(nnBox.getNodeName()))
						{
							String llMin = checkAndGetAttribute ((Element)nnBox, "llMin");
							String llMax = checkAndGetAttribute ((Element)nnBox, "llMax");
							if (null == bx) bx = new Vector();
							bx.add(parseBoundingBox(llMin, llMax));
						}
					}
				}
			}
		}
		
		// A region needs at least one country code and at least one bounding box.
		if (null == cc)
			throw new DOMException(DOMException.SYNTAX_ERR, "<region> missing <country> element");
		if (null == bx)
			throw new DOMException(DOMException.SYNTAX_ERR, "<area> missing <boundingBox> elements");

		this.countries = cc;
		this.boxes = bx;
	}

	private void parseHostMapping(Element nHostMapping)
		throws DOMException
	{
		Hashtable hm = new Hashtable();
		NodeList nlSrv = nHostMapping.getChildNodes();
		for (int k = 0; k < nlSrv.getLength(); k++) {
			Node n = nlSrv.item(k);
			if (Node.ELEMENT_NODE == n.getNodeType() && 
				"server".equals(n.getNodeName()))
			{
				Element eSrv = (Element)n;
				Server s = new Server();
				s.requestType = checkAndGetAttribute (eSrv, "requestType");
				s.hostname = checkAndGetAttribute (eSrv, "host");
				// A non-numeric port or timeout throws NumberFormatException, not DOMException.
				s.port = Integer.parseInt(checkAndGetAttribute (eSrv, "port"));
				s.timeout = Long.parseLong(checkAndGetAttribute (eSrv, "timeout"));
				// A later server with the same requestType replaces the earlier one.
				hm.put(s.requestType, s);
			}
		}
		hostMap = hm;
	}
	
	/**
	 * Both strings are "lat,lon". Tokens after the second are ignored, and fewer than two throw
	 * NoSuchElementException. For example, llMin "30,-120" and llMax "40,-110" give x -120, y 30,
	 * width 10, height 10. A max below its min gives a negative size, and the box contains no
	 * point.
	 */
	private Rectangle2D.Double parseBoundingBox(String llMin, String llMax)
	{
		StringTokenizer st = new StringTokenizer(llMin, ",");
		double minLat = Double.parseDouble(st.nextToken());
		double minLon = Double.parseDouble(st.nextToken());
		st = new StringTokenizer(llMax, ",");
		double maxLat = Double.parseDouble(st.nextToken());
		double maxLon = Double.parseDouble(st.nextToken());
		return new Rectangle2D.Double(minLon, minLat, maxLon-minLon, maxLat-minLat);
	}

	private String checkAndGetAttribute (Element e, String attrName)
		throws DOMException
	{
		if (!e.hasAttribute(attrName))
			throw new DOMException(DOMException.SYNTAX_ERR, "<" + e.getNodeName() + "> missing \"" + attrName + "\" attribute");
		return e.getAttribute(attrName);
	}
	
	/**
	 * Returns the Server specification for a request of a specific request-type.
	 * @param requestType One of MapProxyConfig.GEOCODING_REQUEST, 
	 * MapProxyConfig.RGC_REQUEST, MapProxyConfig.TNGEO_REQUEST, 
	 * MapProxyConfig.ROUTING_REQUEST, MapProxyConfig.CONTENTS_REQUEST, 
	 * MapProxyConfig.POI_REQUEST, MapProxyConfig.IMAGE_REQUEST
	 * @return The Server specification that should be used to service requests
	 * of the specified type or null if this ServerSet does not specify a 
	 * server (host/port) for the request-type.
	 */
	public Server getServer (String requestType)
	{
		return (Server)hostMap.get(requestType);
	}
	
	/**
	 * Returns the specific-ServerSet (as opposed to the more generic MapProxy Configuration)
	 * setting for a specific property.
	 * Specific properties include : 
	 * <h2>useTimedSocket</h2>
	 * <h2>socketCreateTimeout</h2>
	 * <h2>retryAttempts</h2>
	 * @param setting A string indicating what property to return a value for.
	 * @return the value of the property in the form of a string
	 */
	public String getServerSetSetting (String setting)
	{
		return settings.getProperty(setting);
	}
	 
	/**
	 * Returns a Iterator over the Countrys that this ServerSet covers 
	 */
	public Iterator getCountries()
	{
		// Empty when no region element was given, so the set then covers no country and no
		// location.
		return countries.iterator();
	}
	
	/**
	 * Returns whether the specified Country is covered by this ServerSet
	 * @param cc The country.
	 * @return true if this ServerSet covers the specified Country.  False
	 *     if it doesn't or if cc is null.
	 */
	public boolean isCountryCovered (Country cc)
	{
		if (null == cc) return false;
		return countries.contains(cc);
	}
	
	/**
	 * Returns a Iterator of Rectangle2D.Double objects where each object represents
	 * a rectangle covering latitude by longitude.  Taken together, all returned boxes 
	 * describe the area that this ServerSet should service (or should be centered 
	 * around servicing).
	 */
	public Iterator getBoundingBoxes()
	{
		return boxes.iterator();
	}
	
	/**
	 * Returns the number of bounding boxes that this ServerSet services (or should be
	 * centered around servicing) 
	 */
	public int getNumBoundingBoxes()
	{
		return boxes.size();
	}

	/**
	 * Returns the name of this ServerSet
	 */
	public String getServerSetName ()
	{
		return name;
	}
}
