/*
 * Loads a mapping table once from the classpath resource /config/AttributeMapping.xml and answers
 * road-type, speed-type and background-type queries from it. initialize walks the root's element
 * children and hands RoadAttribute, SpeedAttribute and BackGround sections to loadRoadAttributes,
 * loadSpeed and loadBg, which fill the three shared collections. If a section loader returns false
 * or parsing throws a DOM or IO exception, getInstance returns null and leaves the singleton
 * unset, so the next call parses again. Road and speed queries scan their lists in load order and
 * use the first entry whose country or measure type matches. The default country and measure type
 * come from the last entry marked DefChoice true.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.utility.XMLFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AttributeMapping {
	/**
	 * Singleton cache, assigned only after initialize succeeds.
	 */
	protected static AttributeMapping m_mapping = null;

	/**
	 * RoadAttribute entries in document order; order matters because every lookup returns on the
	 * first matching entry.
	 */
	protected ArrayList m_road_country;
	/**
	 * Stays null unless some road entry has DefChoice true; a null default matches no entry, so
	 * queries that fall back to it return null or -1.
	 */
	protected String m_default_road_country;

	protected ArrayList m_speed_measuretype;
	protected String m_default_speed_measuretype;

	/**
	 * Keys are TmeBgElement pairs and values are the raw Type attribute strings, parsed to int
	 * only in getBgType.
	 */
	protected HashMap m_background_maps;
	protected AttributeMapping() {
		m_road_country = new ArrayList();
		m_default_road_country = null;

		m_speed_measuretype = new ArrayList();
		m_default_speed_measuretype = null;

		m_background_maps = new HashMap(10);
	}

	protected boolean initialize() {
		try {
			NodeList nchild = XMLFactory.parse(AttributeMapping.class
					.getResourceAsStream("/config/AttributeMapping.xml"),
					"AttributeMapping").getChildNodes();
			for (int i = 0; i < nchild.getLength(); i++) {
				Node node_lev1 = nchild.item(i);
				// Only element children count; whitespace text and comment nodes between sections
				// are skipped by this check.
				if (node_lev1.getNodeType() == Node.ELEMENT_NODE) {
					String n = node_lev1.getLocalName();
					if (n.equalsIgnoreCase("RoadAttribute")) {
						// A failed section stops loading at once; whatever earlier sections filled
						// stays in this discarded instance.
						if (false == loadRoadAttributes(node_lev1))
							return false;
					} else if (n.equalsIgnoreCase("SpeedAttribute")) {
						if (false == loadSpeed(node_lev1))
							return false;
					} else if (n.equalsIgnoreCase("BackGround")) {
						if (!loadBg(node_lev1)) {
							return false;
						}
					} else if (n.equalsIgnoreCase("ExitString")) {
						// for now, leave exitStrings along
					}
				}
			}
		} catch (DOMException e) {
			// Only DOM and IO exceptions are caught here; a NullPointerException from a missing
			// attribute or a NumberFormatException from loadBg passes out through getInstance.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns the set of TME keys mapped to proxyRoadType in the first entry matching the country
	 * (null means the default country), or null when no entry matches or that entry has no such
	 * proxy type. The set returned is the entry's own internal set, not a copy.
	 */
	public HashSet getTmeRoadElements(String country, String proxyRoadType) {
		if (null == country)
			country = m_default_road_country;

		for (int i = 0; i < m_road_country.size(); i++) {
			RoadAttribute ra = (RoadAttribute) m_road_country.get(i);
			if (ra.containCountry(country)) {
				return ra.getTmeRoads(proxyRoadType);
			}
		}
		return null;
	}

	/**
	 * Same lookup using the default country.
	 */
	public int getProxyRoadType(int tmePriority, int tmeType, int tmeSubType) {
		return getProxyRoadType(m_default_road_country, tmePriority, tmeType,
				tmeSubType);
	}

	public int getProxyRoadType(String country, int tmePriority, int tmeType,
			int tmeSubType) {
		if (null == country)
			country = m_default_road_country;

		for (int i = 0; i < m_road_country.size(); i++) {
			RoadAttribute ra = (RoadAttribute) m_road_country.get(i);
			if (ra.containCountry(country)) {
				// The original country is passed on, so the entry's own containCountry check
				// succeeds here; -1 comes only from a missing mapping.
				return ra.getProxyRoadType(country, tmePriority, tmeType,
						tmeSubType);
			}
		}
		return -1;
	}

	/**
	 * Each element child is one country entry with Country, Equivalent and optional DefChoice
	 * attributes; its element children are mapping rows with four required attributes.
	 * getNamedItem yields null for an absent attribute, so a missing required one throws
	 * NullPointerException.
	 */
	private boolean loadRoadAttributes(Node imapnode) {
		if (null == imapnode) {
			return false;
		}
		NodeList nchild = imapnode.getChildNodes();
		for (int j = 0; j < nchild.getLength(); j++) {
			Node map_node = nchild.item(j);
			if (map_node == null) {
				return false;
			}
			if (map_node.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap m = map_node.getAttributes();
				String country = m.getNamedItem("Country").getNodeValue();
				String equivalent = m.getNamedItem("Equivalent").getNodeValue();
				Node n = m.getNamedItem("DefChoice");
				boolean default_country = false;
				if (n != null) {
					// Boolean.valueOf is true only for "true" in any letter case; any other text
					// leaves the entry non-default.
					default_country = Boolean.valueOf(n.getNodeValue())
							.booleanValue();
				}

				if (default_country) {
					m_default_road_country = country;
				}

				RoadAttribute ra = new RoadAttribute(country, equivalent);

				NodeList rchild = map_node.getChildNodes();
				for (int k = 0; k < rchild.getLength(); k++) {
					Node r = rchild.item(k);
					if (r == null)
						continue;
					if (r.getNodeType() == Node.ELEMENT_NODE) {
						m = r.getAttributes();
						String prio = m.getNamedItem("TmePriority")
								.getNodeValue();
						String type = m.getNamedItem("TmeRoadType")
								.getNodeValue();
						String sub = m.getNamedItem("TmeSubType")
								.getNodeValue();
						String proxy = m.getNamedItem("ProxyRoadType")
								.getNodeValue();

						// Values are kept as strings and "*" in any of the three TME fields is
						// expanded by addMapping.
						ra.addMapping(prio, type, sub, proxy);
					}
				}
				// A country listed twice gets two entries; only the first is ever reached by
				// lookups.
				m_road_country.add(ra);
			}
		}
		return true;
	}

	/**
	 * Each element child maps a (Tme_bk_type, Dimension) pair to its Type string; a repeated pair
	 * overwrites the earlier value in the HashMap. Non-numeric numbers throw NumberFormatException
	 * from parseInt.
	 */
	public boolean loadBg(Node bgnode) {
		if (null == bgnode) {
			return false;
		}
		NodeList bgchild = bgnode.getChildNodes();
		for (int j = 0; j < bgchild.getLength(); j++) {
			Node bg_node = bgchild.item(j);
			if (bg_node == null) {
				return false;
			}
			if (bg_node.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap m = bg_node.getAttributes();
				int tabBk_type = Integer.parseInt(m.getNamedItem("Tme_bk_type")
						.getNodeValue());
				int dim = Integer.parseInt(m.getNamedItem("Dimension")
						.getNodeValue());
				String sourceName = m.getNamedItem("Type").getNodeValue();
				TmeBgElement element = new TmeBgElement(tabBk_type, dim);
				m_background_maps.put(element, sourceName);
			}
		}
		return true;
	}

	/**
	 * A null country, or one no SpeedAttribute lists in its equivalents, falls back to the default
	 * measure type. Matching checks equivalents only, not the measure type name itself.
	 */
	public char getSpeedTypeByCountry(String country, int speed) {
		if (null == country)
			return getSpeedType(speed);

		for (int i = 0; i < m_speed_measuretype.size(); i++) {
			SpeedAttribute sa = (SpeedAttribute) m_speed_measuretype.get(i);
			if (sa.containCountry(country)) {
				return sa.getSpeedType(speed);
			}
		}

		return getSpeedType(speed);
	}

	/**
	 * Returns '0' when no entry has this measure type, including for null, since
	 * String.equals(null) is false.
	 */
	public char getSpeedTypeByMeasureType(String measuretype, int speed) {
		for (int i = 0; i < m_speed_measuretype.size(); i++) {
			SpeedAttribute sa = (SpeedAttribute) m_speed_measuretype.get(i);
			if (sa.containMeasureType(measuretype)) {
				return sa.getSpeedType(speed);
			}
		}

		return '0';
	}

	/**
	 * With no default measure type loaded, this yields '0'.
	 */
	public char getSpeedType(int speed) {
		return getSpeedTypeByMeasureType(m_default_speed_measuretype, speed);
	}

	public boolean loadSpeed(Node spnode) {
		if (null == spnode) {
			return false;
		}

		NodeList spdchild = spnode.getChildNodes();
		for (int j = 0; j < spdchild.getLength(); j++) {
			Node spd_node = spdchild.item(j);
			if (spd_node == null) {
				return false;
			}
			if (spd_node.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap m = spd_node.getAttributes();
				// SpeedCat is a comma list whose position is the speed value passed to
				// getSpeedType.
				String type = m.getNamedItem("MeasureType").getNodeValue();
				String cat = m.getNamedItem("SpeedCat").getNodeValue();
				String equivalent = m.getNamedItem("Equivalent").getNodeValue();

				Node n = m.getNamedItem("DefChoice");
				if (n != null
						&& Boolean.valueOf(n.getNodeValue()).booleanValue()) {
					// A later entry with DefChoice true replaces an earlier default.
					m_default_speed_measuretype = type;
				}

				m_speed_measuretype.add(new SpeedAttribute(type, equivalent,
						cat));
			}
		}

		return true;
	}

	/**
	 * Builds a key equal to the stored one; e.g. a row with Tme_bk_type 3, Dimension 2 and Type
	 * "5" makes getBgType(3, 2) return 5, and any unknown pair returns -1.
	 */
	public int getBgType(int bgType, int bgDim) {
		TmeBgElement element = new TmeBgElement(bgType, bgDim);
		String type = (String) m_background_maps.get(element);
		if (type != null) {
			return Integer.parseInt(type);
		} else {
			return -1;
		}
	}

	/**
	 * Synchronized so concurrent first callers do not both parse; every caller must handle a null
	 * return.
	 */
	public static synchronized AttributeMapping getInstance() {
		if (null == m_mapping) {
			AttributeMapping mapping = new AttributeMapping();
			if (false == mapping.initialize()) {
				return null;
			}
			m_mapping = mapping;
		}

		return m_mapping;
	}

	/**
	 * Value key for background lookups. The sum hash makes (1,2) and (2,1) share a bucket, but
	 * equals still tells them apart.
	 */
	public class TmeBgElement {
		public int tmeBgType;
		public int tmeDim;

		public TmeBgElement(int tmeType, int tmeDim) {
			this.tmeBgType = tmeType;
			this.tmeDim = tmeDim;
		}

		public boolean equals(Object o) {
			if (o instanceof TmeBgElement) {
				TmeBgElement e = (TmeBgElement) o;
				if (e.tmeBgType == tmeBgType && e.tmeDim == tmeDim) {
					return true;
				}
			}
			return false;
		}

		public int hashCode() {
			return tmeBgType + tmeDim;
		}
	}

	/**
	 * Keeps two maps in step through addMapping: tme2InternalMap from a (priority, road type, sub
	 * type) key to a proxy type string, and proxy2TmeMap from that proxy type to the set of keys
	 * mapped to it.
	 */
	public class RoadAttribute {
		protected String country;
		protected HashSet equivalent;
		protected Vector roads;

		protected HashMap tme2InternalMap; // tme2Proxy
		protected HashMap proxy2TmeMap; // proxy2Tme

		public RoadAttribute(String country, String eq) {
			tme2InternalMap = new HashMap(100);
			proxy2TmeMap = new HashMap(25);
			this.country = country;
			roads = new Vector();
			equivalent = new HashSet();
			// The loop splits the comma list. Consecutive commas yield no empty
			// token, so "A,,B" gives A and B.
			StringTokenizer eqTokens = new StringTokenizer(eq, ",");
			while (eqTokens.hasMoreTokens()) {
				equivalent.add(eqTokens.nextToken());
			}
		}

		/**
		 * Matches the entry's own country name or any token from its Equivalent list.
		 */
		public boolean containCountry(String country) {
			if (this.country.equals(country)) {
				return true;
			}
			return equivalent.contains(country);
		}

		public void mapTmeRoad(TmeRoadElement e, String internal) {
			// A later row for the same key replaces the forward mapping, while mapProxyRoad adds
			// the key to the new proxy type's set; the old proxy type's set still holds the key.
			tme2InternalMap.put(e, internal);
		}

		public String getProxyRoad(TmeRoadElement e) {
			return (String) tme2InternalMap.get(e);
		}

		public void mapProxyRoad(String internal, TmeRoadElement tmeRoad) {
			// Creates the set on first use of a proxy type; the HashSet ignores a key added twice.
			if (this.proxy2TmeMap.containsKey(internal)) {
				HashSet roads = (HashSet) proxy2TmeMap.get(internal);
				roads.add(tmeRoad);
			} else {
				HashSet roads = new HashSet();
				roads.add(tmeRoad);
				proxy2TmeMap.put(internal, roads);
			}
		}

		public HashSet getTmeRoads(String internal) {
			return (HashSet) proxy2TmeMap.get(internal);
		}

		// "*" expands to every priority (0-7), road type (0-15) or sub type (0-15)
		private void addMapping(String tmePriority, String tmeType,
				String tmeSubType, String proxyRoad) {
			// Example: priority "*", type "6", sub "*" yields 8 × 16 = 128 keys, each mapped both
			// ways. Expanded values come from String.valueOf and lookups also build keys with
			// String.valueOf, so a configured value such as "06" never matches an int query.
			if (tmePriority.equals("*")) {
				for (int i = 0; i < 8; i++) {
					if (tmeType.equals("*")) {
						for (int j = 0; j < 16; j++) {
							if (tmeSubType.equals("*")) {
								for (int k = 0; k < 16; k++) {
									TmeRoadElement e = new TmeRoadElement(
											String.valueOf(i),
											String.valueOf(j),
											String.valueOf(k));
									mapTmeRoad(e, proxyRoad);
									mapProxyRoad(proxyRoad, e);
								}
							} else {
								TmeRoadElement e = new TmeRoadElement(
										String.valueOf(i), String.valueOf(j),
										tmeSubType);
								mapTmeRoad(e, proxyRoad);
								mapProxyRoad(proxyRoad, e);
							}
						}
					} else if (tmeSubType.equals("*")) {
						for (int j = 0; j < 16; j++) {
							TmeRoadElement e = new TmeRoadElement(
									String.valueOf(i), tmeType, String
											.valueOf(j));
							mapTmeRoad(e, proxyRoad);
							mapProxyRoad(proxyRoad, e);
						}
					} else {
						TmeRoadElement e = new TmeRoadElement(String
								.valueOf(i), tmeType, tmeSubType);
						mapTmeRoad(e, proxyRoad);
						mapProxyRoad(proxyRoad, e);
					}

				}

			} else if (tmeType.equals("*")) {
				for (int i = 0; i < 16; i++) {
					if (tmeSubType.equals("*")) {
						for (int j = 0; j < 16; j++) {
							TmeRoadElement e = new TmeRoadElement(
									tmePriority, String.valueOf(i), String
											.valueOf(j));
							mapTmeRoad(e, proxyRoad);
							mapProxyRoad(proxyRoad, e);
						}
					} else {
						TmeRoadElement e = new TmeRoadElement(tmePriority,
								String.valueOf(i), tmeSubType);
						mapTmeRoad(e, proxyRoad);
						mapProxyRoad(proxyRoad, e);
					}
				}
			} else if (tmeSubType.equals("*")) {
				for (int i = 0; i < 16; i++) {
					TmeRoadElement e = new TmeRoadElement(tmePriority,
							tmeType, String.valueOf(i));
					mapTmeRoad(e, proxyRoad);
					mapProxyRoad(proxyRoad, e);
				}
			} else {
				TmeRoadElement e = new TmeRoadElement(tmePriority,
						tmeType, tmeSubType);
				mapTmeRoad(e, proxyRoad);
				mapProxyRoad(proxyRoad, e);
			}
		}

		/**
		 * String triple key; equality needs all three strings equal, and the hash is the sum of
		 * their hashes.
		 */
		public class TmeRoadElement {
			public String priority;
			public String roadtype;
			public String subtype;

			public TmeRoadElement(String p, String r, String sub) {
				priority = p;
				roadtype = r;
				subtype = sub;
			}

			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				if (o instanceof TmeRoadElement) {
					TmeRoadElement e = (TmeRoadElement) o;
					if (e.priority.equals(priority)
							&& e.roadtype.equals(roadtype)
							&& e.subtype.equals(subtype)) {
						return true;
					}
				}
				return false;
			}

			public int hashCode() {
				return priority.hashCode() + roadtype.hashCode()
						+ subtype.hashCode();
			}
		}

		/**
		 * Key of road type, sub type and traffic mode strings with the same all-fields equality
		 * and summed hash as TmeRoadElement.
		 */
		public class ProxyRoadElement {
			public String roadtype;
			public String subtype;
			public String trafficMode;

			public ProxyRoadElement(String r, String sub, String m) {
				roadtype = r;
				subtype = sub;
				trafficMode = m;
			}

			public boolean equals(Object o) {
				if (this == o) {
					return true;
				}
				if (o instanceof ProxyRoadElement) {
					ProxyRoadElement e = (ProxyRoadElement) o;
					if (e.roadtype.equals(roadtype)
							&& e.subtype.equals(subtype)
							&& e.trafficMode.equals(trafficMode)) {
						return true;
					}
				}
				return false;
			}

			public int hashCode() {
				return roadtype.hashCode() + subtype.hashCode()
						+ trafficMode.hashCode();
			}
		}

		public int getProxyRoadType(String country, int priority, int type,
				int sub) {
			if (!this.containCountry(country)) {
				return -1;
			}
			String strProxyRoadType = null;
			String speedPriority = String.valueOf(priority);
			String subType = String.valueOf(sub);
			String roadType = String.valueOf(type);
			// determine priority first
			if (-1 == priority) {
				for (int i = 1; i < 8; ++i) {
					strProxyRoadType = getProxyRoad(new TmeRoadElement(
							String.valueOf(i), roadType, subType));
					if (null != strProxyRoadType) {
						break;
					}
				}
			} else {
				strProxyRoadType = getProxyRoad(new TmeRoadElement(
						speedPriority, roadType, subType));
			}
			if (null == strProxyRoadType) {
				return -1;
			} else {
				// The stored ProxyRoadType must be numeric or parseInt throws
				// NumberFormatException.
				return Integer.parseInt(strProxyRoadType);
			}
		}

	}

	/**
	 * Holds one measure type, the countries that use it and a list of speed categories indexed by
	 * speed value.
	 */
	public class SpeedAttribute {
		protected String measureType;
		protected HashSet equivalent;
		protected ArrayList speeds;

		public SpeedAttribute(String mt, String eq, String sp) {
			measureType = mt;
			equivalent = new HashSet();
			speeds = new ArrayList();
			StringTokenizer eqTokens = new StringTokenizer(eq, ",");
			while (eqTokens.hasMoreTokens()) {
				equivalent.add(eqTokens.nextToken());
			}
			StringTokenizer speedTokens = new StringTokenizer(sp, ",");
			while (speedTokens.hasMoreTokens()) {
				speeds.add(speedTokens.nextToken());
			}
		}

		public boolean containCountry(String country) {
			return equivalent.contains(country);
		}

		public boolean containMeasureType(String type) {
			return measureType.equals(type);
		}

		/**
		 * Returns the first character of the token at index s. E.g. SpeedCat "A,B,C": s = 1 gives
		 * 'B', while s = 3 or s = -1 gives '0'.
		 */
		public char getSpeedType(int s) {
			if (s >= this.speeds.size() || s < 0) {
				return '0';
			} else {
				String t = (String) speeds.get(s);
				return t.charAt(0);
			}
		}
	}

	/**
	 * Plain record of a background pair and its internal type and name; contains compares only the
	 * pair.
	 */
	public class BackgroundMap {
		public int tmeBgType;
		public int tmeDim;
		public int internalType;
		public String internalName;

		public BackgroundMap(int tmeType, int tmeDim, int itype, String iname) {
			internalName = "";
			this.tmeBgType = tmeType;
			this.tmeDim = tmeDim;
			internalType = itype;
			internalName = iname;
		}

		public boolean contains(int tmeType, int tmeDim) {
			if (this.tmeBgType == tmeType && this.tmeDim == tmeDim) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Prints sample lookups; a null from getInstance, or from getTmeRoadElements when no CN entry
	 * maps proxy type "1", ends it with a NullPointerException.
	 */
	public static void main(String args[]) throws DOMException, IOException {
		AttributeMapping am = AttributeMapping.getInstance();
		System.out.println(am.getProxyRoadType("CN", 1, 6, 7));

		System.out.println(am.getProxyRoadType("CN", 1, 6, 8));
		System.out.println(am.getProxyRoadType("CN", 2, 6, 8));

		System.out.println(am.getProxyRoadType("US", 1, 12, 12));
		System.out.println(am.getProxyRoadType("US", 1, 5, 1));
		System.out.println(am.getProxyRoadType("US", 1, 2, 4));

		System.out.println(am.getProxyRoadType("US", 7, 0, 0));

		System.out.println(am.getSpeedType(0));
		System.out.println(am.getSpeedTypeByCountry("CN", 0));
		System.out.println(am.getSpeedTypeByMeasureType("ML", 0));

		Iterator it = am.getTmeRoadElements("CN", "1").iterator();
		while (it.hasNext()) {
			RoadAttribute.TmeRoadElement e = (RoadAttribute.TmeRoadElement) it
					.next();
			System.out.println("" + e.roadtype + ":" + e.subtype);
		}

	}

}
