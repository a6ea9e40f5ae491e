package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.util.UdmParser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>MapProxyData</code> and its subclasses contain geographical data about a map in
 * addition to other data.
 * <P><code>MapProxyData</code> objects contain Hashtables that map Integer's to
 * <code>MapProxyNode</code> and <code>MapProxyEdge</code> objects.
 * <code>MapProxyData</code> also contain a collection of UDM Vertex Records
 * describing routes, band hulls and convex hulls.
 * <code>MapProxyNode</code> and <code>MapProxyEdge</code> objects are cross referenced
 * to one another.
 * <P>A <code>MapProxyData</code> object provides methods to determine
 * <blockquote>
 *	<ul>
 *	<li> the <code>MapProxyEdge</code> of a certain ID
 *	<li> the <code>MapProxyNode</code> of a certain ID
 *	</ul>
 * </blockquote>
 * <p>A <code>MapProxyData</code> object also provides methods to view the route,
 * band hull and convex hull.
 * These are described in the VR format.  That is, they are UDM vertex records (VRs)
 *
 */
public class MapProxyData implements Externalizable {

    public static final long serialVersionUID = 347232348723943080L;

	/**
	 * HashTable for edges.  Using a hash table will guarantee any edge can be found quickly
	 * by using its integer ID.
	 */
	protected Hashtable htEdges = new Hashtable();
	
	/**
	 * HashTable for nodes.  Using a hash table will guarantee any node can be found quickly
	 * by using its integer ID.
	 */
	protected Hashtable htNodes = new Hashtable();
	
	/**
	 * Counter for nodeIDs, used to hand out new node IDs.
	 */
	protected int nodeIDCounter;
	
	/**
	 * Counter for edgeIDs, used to hand out new edge IDs.
	 */
	protected int edgeIDCounter;

    /**
     * Each VR string is the source and its list is a cache parsed on first get; a null list means
     * not parsed yet. "0" describes a zero-point shape.
     */
    protected String routeVRPoints = "0";
    protected Vector routeVRPointList = null;

    protected String bandHullVRPoints = "0";
    protected Vector bandHullVRPointList = null;
	
    protected String convexHullVRPoints = "0";
    protected Vector convexHullVRPointList = null;

    /**
     * Passed to UdmParser.parseVRs whenever a VR list is built.
     */
    protected IMapDataFactory mapDataFactory;

	/**
	 * Construct a map data object with the ability to use a specified map data factory to
	 * create objects as necessary.
	 */
    public MapProxyData(IMapDataFactory mapDataFactory) {
		this.mapDataFactory = mapDataFactory;
	}
	
	/**
	 * Construct a map data object that uses the default map data factory.
	 */
    public MapProxyData() {
		this.mapDataFactory = new DefaultMapDataFactory();
	}
	
	/**
	 * Make a shallow copy of a map data object.
	 */
	public MapProxyData(MapProxyData mapProxyData) {
		// The hashtables, VR lists, nodes and edges are shared, so changes made through one object
		// show in the other. The ID counters are copied by value, so each object then hands out
		// IDs on its own and both may hand out the same ones.
		this.htEdges = mapProxyData.htEdges;
		this.htNodes = mapProxyData.htNodes;
		
		this.nodeIDCounter = mapProxyData.nodeIDCounter;
		this.edgeIDCounter = mapProxyData.edgeIDCounter;
		
		this.routeVRPoints = mapProxyData.routeVRPoints;
		this.routeVRPointList = mapProxyData.routeVRPointList;
		this.bandHullVRPoints = mapProxyData.bandHullVRPoints;
		this.bandHullVRPointList = mapProxyData.bandHullVRPointList;
		this.convexHullVRPoints = mapProxyData.convexHullVRPoints;
		this.convexHullVRPointList = mapProxyData.convexHullVRPointList;
		
		this.mapDataFactory = mapProxyData.mapDataFactory;
	}
	
	/**
	 * Rehash edge and node ID hashtables.  This is important if external code
	 * has modified the IDs of nodes.
	 */
	public void refreshIDs() {

		// refresh node hash table
		// go through and collect all keys
		Vector allNodeKeys = new Vector();
		// Snapshot the keys first, because the loop below removes entries from the table it
		// checks.
		for (Enumeration en = htNodes.keys(); en.hasMoreElements();) {
			allNodeKeys.addElement(en.nextElement());
		}
		
		// now go through and check for difference between hashKey and id
		// if there is a difference, then rehash
		Vector listToRehash = new Vector();
		for (Enumeration en = allNodeKeys.elements(); en.hasMoreElements();) {
			Integer oldHashKey = (Integer) en.nextElement();
			MapProxyNode mapProxyNode = (MapProxyNode) htNodes.get(oldHashKey);
			// Compare int values, since != on two Integer objects compares identity.
			if (oldHashKey.intValue() != mapProxyNode.id.intValue()) {
				listToRehash.add(mapProxyNode);
				// remove node from hash table
				htNodes.remove(oldHashKey);
			}
		}
		// now rehash all those nodes that might have changed
		for (Enumeration en = listToRehash.elements(); en.hasMoreElements();) {
			addNode((MapProxyNode) en.nextElement());
		}
		
		// now rehash edge hash table
		// go through and collect all keys
		Vector allEdgeKeys = new Vector();
		for (Enumeration en = htEdges.keys(); en.hasMoreElements();) {
			allEdgeKeys.addElement(en.nextElement());
		}
		
		// now go through and check for difference between hashKey and id
		// if there is a difference, then rehash
		listToRehash = new Vector();
		for (Enumeration en = allEdgeKeys.elements(); en.hasMoreElements();) {
			Integer oldHashKey = (Integer) en.nextElement();
			MapProxyEdge mapProxyEdge = (MapProxyEdge) htEdges.get(oldHashKey);
			if (oldHashKey.intValue() != mapProxyEdge.id.intValue()) {
				listToRehash.add(mapProxyEdge);
				// remove edge from hash table
				htEdges.remove(oldHashKey);
			}
		}
		// now rehash all those edges that might have changed
		for (Enumeration en = listToRehash.elements(); en.hasMoreElements();) {
			addEdge((MapProxyEdge) en.nextElement());
		}
	}
	
	/**
	 * Remove an edge from the map data object by ID.
	 * Do nothing if the edge ID is null.
	 * Do nothing if the edge is not in hash table.
	 * Otherwise the edge is also removed from the edge tables of its head and tail nodes.
	 */
	public void removeEdge(Integer id) {
		if (null == id) return;
		
		// The head and tail nodes key their edge tables by the same edge ID. The removed edge
		// keeps its own headNode and tailNode references.
		MapProxyEdge mapProxyEdge = (MapProxyEdge) htEdges.remove(id);
		
		if (null == mapProxyEdge) return;
		
		// we removed the edge; now remove it from the nodes at both ends
		if (null != mapProxyEdge.headNode) {
			mapProxyEdge.headNode.htEdges.remove(id);
		}
		if (null != mapProxyEdge.tailNode) {
			// remove edge by ID in tailNode edge list
			mapProxyEdge.tailNode.htEdges.remove(id);
		}
	}

	/**
	 * Remove node from the map data object by ID.
	 * Do nothing if ID is null.
	 * Do nothing if node is not in hash table.
	 * Try to disconnect edges from this node also.
	 */
	public void removeNode(Integer id) {
		if (null == id) return;
		
		MapProxyNode mapProxyNode = (MapProxyNode) htNodes.remove(id);
		
		if (null == mapProxyNode) return;
		
		// we have removed the node; now we have to disconnect any edges from this node
        if (null != mapProxyNode.htEdges) {
			// Only the edges' references to this node are cleared. The edges stay in this map, the
			// node's own htEdges is left filled, and headNodeID and tailNodeID are unchanged. A
			// later resolveMapReferences sets those references to null again, because the node is
			// gone.
			for (Enumeration en = mapProxyNode.htEdges.elements(); en.hasMoreElements();) {
				MapProxyEdge mapProxyEdge = (MapProxyEdge) en.nextElement();
				if (null != mapProxyEdge.headNode) {
					if (id.intValue() == mapProxyEdge.headNode.id.intValue()) {
						mapProxyEdge.headNode = null;
					}
				}
				if (null != mapProxyEdge.tailNode) {
					if (id.intValue() == mapProxyEdge.tailNode.id.intValue()) {
						mapProxyEdge.tailNode = null;
					}
				}
			}
        }
	}

	/**
	 * Set the route you want to display.  This has to be a string of VRs.
	 */
	public void setRouteVRPoints(String theRouteVRPoints) {
		routeVRPoints = theRouteVRPoints;
		// Dropping the cached list makes the next getRouteVRPointList parse the new string.
		routeVRPointList = null;
	}
	
	/**
	 * Set the band hull shape you want to display.  This has to be a string of VRs.
	 */
	public void setBandHullVRPoints(String theBandHullVRPoints) {
		bandHullVRPoints = theBandHullVRPoints;
		bandHullVRPointList = null;
	}
	
	/**
	 * Set the convex hull shape you want to display.  This has to be a string of VRs.
	 */
	public void setConvexHullVRPoints(String theConvexHullVRPoints) {
		convexHullVRPoints = theConvexHullVRPoints;
		convexHullVRPointList = null;
	}
	
	/**
	 * Get the points that make up the current route.
	 * See setRouteVRPoints() docs for more info on routes in general.
	 */
	public String getRouteVRPoints() {
		return routeVRPoints;
	}
	
	/**
	 * Get the current route as a vector (list) of map proxy points.
	 * See setRouteVRPoints() docs for more info on routes in general.
	 */
	public Vector getRouteVRPointList() {
		if (null == routeVRPointList) {
			// The empty Vector is replaced at once by the parser's result. If parseVRs returns
			// null, every call parses again.
			routeVRPointList = new Vector();
			routeVRPointList = UdmParser.parseVRs(mapDataFactory, getRouteVRPoints());
		}
		return routeVRPointList;
	}
    	
    /**
     * Get the band hull shape of the route.  Defaults to "0", a 0 point polygon.
     */
    public String getBandHullVRPoints() {
        return bandHullVRPoints;
    }
	
	/**
	 * Get the current band hull as a vector (list) of map proxy points.
	 * See setRouteVRPoints() docs for more info on routes in general.
	 */
	public Vector getBandHullVRPointList() {
		if (null == bandHullVRPointList) {
			bandHullVRPointList = new Vector();
			bandHullVRPointList = UdmParser.parseVRs(mapDataFactory, getBandHullVRPoints());
		}
		return bandHullVRPointList;
	}
	
    /**
     * Get the convex hull shape of the route.  Defaults to "0", a 0 point polygon.
     */
    public String getConvexHullVRPoints() {
		return convexHullVRPoints;
	}
	
	/**
	 * Get the current convex hull as a vector (list) of map proxy points.
	 * See setRouteVRPoints() docs for more info on routes in general.
	 */
	public Vector getConvexHullVRPointList() {
		if (null == convexHullVRPointList) {
			convexHullVRPointList = new Vector();
			convexHullVRPointList = UdmParser.parseVRs(mapDataFactory, getConvexHullVRPoints());
		}
		return convexHullVRPointList;
	}
	
	/**
	 * Find a free node ID.  This guarantees that the node ID numbers will be unique within
	 * this set of map data.
	 */
	public Integer getNextFreeNodeID() {
		// Returns the current value, then advances it; a fresh object hands out 0, 1, 2. addNode
		// never checks the counter, so IDs are unique only among those drawn here.
		return new Integer(nodeIDCounter++);
	}
	
	/**
	 * Find a free edge ID.  This guarantees that the edge ID numbers will be unique within
	 * this set of map data.
	 */
	public Integer getNextFreeEdgeID() {
		return new Integer(edgeIDCounter++);
	}
	
	/**<blockquote>
     * Construct a map data object that contains all the nodes and edges that are in
     * mapProxyDataB but NOT in mapProxyDataA.  Use the MapFactory to do this.</blockquote>
	 * @param mapDataFactory A MapDataFactory to use to construct the map object to return.
	 * @param mapProxyDataA The map data set whose nodes and edges are left out.
	 * @param mapProxyDataB The map data set whose remaining nodes and edges are returned.
	 * <br />
	 * @return The delta set of data... that is, all the edges and nodes in mapProxyDataB that aren't in mapProxyDataA.
	 */
	public static MapProxyData diff(MapProxyData mapProxyDataA, MapProxyData mapProxyDataB, IMapDataFactory mapDataFactory) {
		// put all MapProxyNode objects in map data A into a hash set
		HashSet nodeHashSet = new HashSet();
		// Membership uses the nodes' and edges' equals and hashCode, as HashSet does.
		for (Enumeration en = mapProxyDataA.getNodes(); en.hasMoreElements();) {
			nodeHashSet.add((MapProxyNode) en.nextElement());
		}
		
		// put all MapProxyEdges objects into a hash set
		HashSet edgeHashSet = new HashSet();
		for (Enumeration en = mapProxyDataA.getEdges(); en.hasMoreElements();) {
			edgeHashSet.add(en.nextElement());
		}
		
		// The result holds the same node and edge objects as mapProxyDataB. Their cross references
		// may still point at nodes or edges left out of the result.
		MapProxyData returnMapProxyData = mapDataFactory.newMapProxyData();
		
		// for each node in mapProxyDataB, check to see if it's in our node hash set
		// if it's not, then add it to the return mapProxyData object
		for (Enumeration en = mapProxyDataB.getNodes(); en.hasMoreElements();) {
			MapProxyNode mapProxyNode = (MapProxyNode) en.nextElement();
			if (!nodeHashSet.contains(mapProxyNode)) {
				returnMapProxyData.addNode(mapProxyNode);
			}
		}
		
		// for each edge in mapProxyDataB, check to see if it's in our edge hash set
		// if it's not, then add it to the return mapProxyData object
		for (Enumeration en = mapProxyDataB.getEdges(); en.hasMoreElements();) {
			MapProxyEdge mapProxyEdge = (MapProxyEdge) en.nextElement();
			if (!edgeHashSet.contains(mapProxyEdge)) {
				returnMapProxyData.addEdge(mapProxyEdge);
			}
		}
		
		return returnMapProxyData;
	}
	
	/**
	 * Find a node by looking up a given node ID.
	 * @param nodeID Key to look for in node hash table.
	 * <br />
	 * @return Either the found node or null.
	 */
	public MapProxyNode getNode(Integer nodeID) {
		return (MapProxyNode) htNodes.get(nodeID);
	}
	
	/**
	 * Find an edge by looking up a given edge ID.
	 * @param edgeID Key to look for in edge hash table.
	 * <br />
	 * @return Either the found edge or null.
	 */
	public MapProxyEdge getEdge(Integer edgeID) {
		return (MapProxyEdge) htEdges.get(edgeID);
	}
	
	/**
	 * Add a node to this map data object.
	 * @param mapProxyNode The node to add.
	 */
	public void addNode(MapProxyNode mapProxyNode) {
		// Replaces any node already stored under the same ID. Hashtable throws
		// NullPointerException if id is null.
		htNodes.put(mapProxyNode.id, mapProxyNode);
	}
	
	/**
	 * Add an edge to this map data object, keyed by its ID.
	 * Any references the edge holds to other parts of the map are kept as they are.
	 * @param mapProxyEdge The edge to add.
	 */
	public void addEdge(MapProxyEdge mapProxyEdge) {
		htEdges.put(mapProxyEdge.id, mapProxyEdge);
	}
	
	/**
	 * Get an Enumeration over all of the nodes in this map data object.
	 * THEY ARE IN NO PARTICULAR ORDER.
	 * @return Enumeration over all the nodes.
	 */
	public Enumeration getNodes() {
		return htNodes.elements();
	}
	
	/**
	 * Get the number of nodes is this map data object.
	 * @return Number of nodes in this map data object.
	 */
	public int getNumNodes() {
		return htNodes.size();
	}
	
	/**
	 * Get an Enumeration over all of the edges in this map data object.
	 * THEY ARE IN NO PARTICULAR ORDER.
	 * @return Enumeration over all the edges.
	 */
	public Enumeration getEdges() {
		return htEdges.elements();
	}
	
	/**
	 * Get the number of edges is this map data object.
	 * @return Number of edges in this map data object.
	 */
	public int getNumEdges() {
		return htEdges.size();
	}
	
    /**
     * Only the counters, nodes and edges are written. The VR strings, their lists and the factory
     * are not written, and readExternal leaves them as they are.
     */
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
		// write counters first
		objectOutput.writeInt(nodeIDCounter);
		objectOutput.writeInt(edgeIDCounter);
		
		// now write out all the nodes
		objectOutput.writeInt(getNumNodes());
		for (Enumeration en = getNodes(); en.hasMoreElements();) {
			objectOutput.writeObject(en.nextElement());
		}

		// now write out all the edges
		objectOutput.writeInt(getNumEdges());
		for (Enumeration en = getEdges(); en.hasMoreElements();) {
			objectOutput.writeObject(en.nextElement());
		}
    }
	
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		// Clearing first keeps entries from an earlier use of this object out of the result.
		htEdges.clear();
		htNodes.clear();

		// read counters
		nodeIDCounter = objectInput.readInt();
		edgeIDCounter = objectInput.readInt();

		// now read nodes
		int numNodes = objectInput.readInt();
		for (int i = 0; i < numNodes; i++) {
			addNode((MapProxyNode) objectInput.readObject());
		}

		// now read edges
		int numEdges = objectInput.readInt();
		for (int i = 0; i < numEdges; i++) {
			addEdge((MapProxyEdge) objectInput.readObject());
		}
		
		// Runs only after both tables are full, because node and edge references cross between the
		// two tables.
		resolveMapReferences();
	}
	
	/**
	 * Rebuild node-to-edge and edge-to-node object references from the stored IDs.
	 */
	public void resolveMapReferences() {
			// go through each node and put in proper references to the edges
			for (Enumeration en = getNodes(); en.hasMoreElements();) {
				MapProxyNode mapProxyNode = (MapProxyNode) en.nextElement();
				// rebuild edge hash table
				if (null != mapProxyNode.vEdgeIDs) {
					// Nodes with no vEdgeIDs keep whatever htEdges they already had. Every listed
					// ID other than NULL_ID must name an edge in this map: getEdge returns null
					// for an unknown ID, and Hashtable.put rejects null.
					mapProxyNode.htEdges = new Hashtable();
					for (Enumeration e = mapProxyNode.vEdgeIDs.elements(); e.hasMoreElements();) {
						Integer edgeID = (Integer) e.nextElement();
						// be careful not to add NULL_ID placed holders as actual edges
						if (edgeID.intValue() != MapConstants.NULL_ID.intValue()) {
							mapProxyNode.htEdges.put(edgeID, getEdge(edgeID));
						}
					}
                }
            }

			// go through each edge and put in proper references to the nodes
			for (Enumeration en = getEdges(); en.hasMoreElements();) {
				MapProxyEdge mapProxyEdge = (MapProxyEdge) en.nextElement();
				// add in head node reference if necessary
				if (mapProxyEdge.headNodeID.intValue() != MapConstants.NULL_ID.intValue()) {
					// An ID not in this map sets the reference to null. A NULL_ID leaves the
					// existing reference untouched.
					mapProxyEdge.headNode = getNode(mapProxyEdge.headNodeID);
                }
				// add in tail node reference if necessary
				if (mapProxyEdge.tailNodeID.intValue() != MapConstants.NULL_ID.intValue()) {
					mapProxyEdge.tailNode = getNode(mapProxyEdge.tailNodeID);
                }
			}
	}
}
