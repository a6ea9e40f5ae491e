package com.belrebex.mapproxy.datatypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents a road.
 * The two end points are the beginpoint and endpoint. ShapePoints are the points between them. All 3 lists are sequential arrays of geographic points.
 * BeginNode and EndNode are for connectivity. If it is an intersection, there can be 3 or more edges connected at this point.
 * There can be two versions of the same road, one in each direction. The directed graph will connect an edge's beginnode to another edge's endnode.
 * One or more restrictions might be applied at each end of the road, these restrictions are represented by the Restriction inner class and restriction value list.
 * If there is no possible destination from the begin or end nodes, that restriction might not be exported.
 * roadType: RoadTypes are basically highway, ramp or rough road.
 * @see RoadType
 */
public class LrrEdge implements Externalizable
{
	private static final long serialVersionUID = 7215751745301453429L;

	/**
	 * Sentinel written for a null begin/end point. A real point with both values at MIN_VALUE
	 * reads back as null, and so does a default Point.
	 */
	public static final Point nullPoint = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

	/// Tile ID and Tile Edge ID
	public TileEdgeID	tileEdgeId;
	
	/// Begin node
	public Point beginNode;
	
	/// End node
	public Point endNode;
	
	/// Begin point
	public Point	beginPoint; 

	/// End point
	public Point	endPoint;	

	// Shape points
	public Vector	shapePoints;

	// The following properties are for the entire edge
	public String	name;
	public RoadType type;
	public boolean	bJunction;
	public Speed speed;
	public Vector	beginRestriction;
	public Vector	endRestriction;
	public int priority;
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// One temporary Point is read and then copied with setValue, so an existing beginPoint
		// object is reused.
		Point tPoint = new Point();
		tPoint.readExternal(in);
		if(tPoint.equals(nullPoint))
		{
			beginPoint = null;
		}
		else
		{
			if(beginPoint == null)
			{
				beginPoint = new Point();
			}
			beginPoint.setValue(tPoint);
		}
		
		tPoint.readExternal(in);
		if(tPoint.equals(nullPoint))
		{
			endPoint = null;
		}
		else
		{
			if(endPoint == null)
			{
				endPoint = new Point();
			}
			endPoint.setValue(tPoint);
		}
		
		// A count of 0 reads back as null, and the writer writes 0 for both null and empty, so an
		// empty list comes back null.
		int n = in.readInt();
		if(n == 0)
		{
			shapePoints = null;
		}
		else
		{
			shapePoints = new Vector();
			for(int i = 0; i < n; i++)
			{
				// Each shape point needs its own object because it is stored in the vector.
				tPoint = new Point();
				tPoint.readExternal(in);
				shapePoints.add(tPoint);
			}
		}
		
		// The read order must match writeExternal exactly: points, shapes, name, type, junction,
		// speed, priority, restrictions.
		name = in.readUTF();
		type = RoadType.getType(in.readInt());
		bJunction = in.readBoolean();
		speed = new Speed(in.readDouble());
		priority = in.readInt();
		n = in.readInt();
		if(n == 0)
		{
			beginRestriction = null;
		}
		else
		{
			beginRestriction = new Vector();
			for(int i = 0; i < n; i++)
			{
				Restriction tRest = new Restriction();
				tRest.readExternal(in);
				beginRestriction.add(tRest);
			}
		}
		
		n = in.readInt(); 
		if(n == 0)
		{
			endRestriction = null;
		}
		else
		{
			endRestriction = new Vector();
			for(int i = 0; i < n; i++)
			{
				Restriction tRest = new Restriction();
				tRest.readExternal(in);
				endRestriction.add(tRest);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// tileEdgeId, beginNode and endNode are not written, so they are not restored by
		// readExternal.
		if(beginPoint == null)
		{
			nullPoint.writeExternal(out);
		}
		else
		{
			beginPoint.writeExternal(out);
		}
		if(endPoint == null)
		{
			nullPoint.writeExternal(out);
		}
		else
		{
			endPoint.writeExternal(out);
		}
		if(shapePoints == null || shapePoints.size() == 0)
		{
			out.writeInt(0);
		}
		else
		{
			out.writeInt(shapePoints.size());
			for(int i = 0; i < shapePoints.size(); i++)
			{
				Point tPoint = (Point)(shapePoints.get(i));
				tPoint.writeExternal(out);
			}
		}
		// writeUTF throws on a null name and on names over 65535 encoded bytes.
		out.writeUTF(name);
		out.writeInt(type.intVal());
		out.writeBoolean(bJunction);
		out.writeDouble(speed.valueOf());
		out.writeInt(priority);
		if(beginRestriction == null || beginRestriction.size() == 0)
		{
			out.writeInt(0);
		}
		else
		{
			out.writeInt(beginRestriction.size());
			for(int i = 0; i < beginRestriction.size(); i++)
			{
				Restriction tRest = (Restriction)(beginRestriction.get(i));
				tRest.writeExternal(out);
			}
		}
		if(endRestriction == null || endRestriction.size() == 0)
		{
			out.writeInt(0);
		}
		else
		{
			out.writeInt(endRestriction.size());
			for(int i = 0; i < endRestriction.size(); i++)
			{
				Restriction tRest = (Restriction)(endRestriction.get(i));
				tRest.writeExternal(out);
			}
		}
	}

	/**
	 * Marshal to output stream
	 * @param os the output stream
	 * @throws IOException
	 */
	public void marshal(ByteArrayOutputStream os) throws IOException {
		
		// Only the tile edge ID is marshalled, and unmarshal reads back only that.
		tileEdgeId.marshal(os);

		System.out.println("marshal size=" + os.size());
		
	}

	/** 
	 * Unmarshal from input stream
	 * @param is the input stream
	 * @throws IOException
	 */
	public void unmarshal(ByteArrayInputStream is) throws IOException {

		System.out.println("unmarshal size=" + is.available());

		tileEdgeId.unmarshal(is);
	}


	/**
	 * A default Point holds the same values as nullPoint.
	 */
	public static class Point
	{
		public int lat;
		public int lon;

		public Point()
		{
			lat = Integer.MIN_VALUE;
			lon = Integer.MIN_VALUE;
		}
		
		public Point(int _lat, int _lon)
		{
			lat = _lat;
			lon = _lon;
		}
		
		public void setValue(Point p)
		{
			lat = p.lat;
			lon = p.lon;
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			lat = in.readInt();
			lon = in.readInt();
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(lat);
			out.writeInt(lon);
		}

		public void marshal(ByteArrayOutputStream os) throws IOException
		{
			os.write(lat);
			os.write(lon);
		}

		public void unmarshal(ByteArrayInputStream is) throws IOException
		{
			lat = is.read();
			lon = is.read();
		}


		/**
		 * This overloads equals(Object) rather than overriding it, so collections and
		 * equals(Object) still compare by identity.
		 */
		public boolean equals(Point p)
		{
			return lat == p.lat && lon == p.lon;
		}
		
		/**
		 * The expected format is "lat,lon", e.g. "37,-122". Missing tokens keep the old values,
		 * and non-numeric tokens throw NumberFormatException.
		 */
		public void fromString(String s)
		{
			if(s == null)
			{
				return;
			}
			StringTokenizer st = new StringTokenizer(s, ",");
			if(st.hasMoreTokens())
			{
				lat = Integer.parseInt(st.nextToken());
			}
			if(st.hasMoreTokens())
			{
				lon = Integer.parseInt(st.nextToken());
			}

		}

		public String toString()
		{
			String s = new String("");
			return s + lat + "," + lon;	    
		}
	};

	/**
	 * A restriction at one end of the edge: a node id plus a BEGIN, CONTINUE or END flag.
	 */
	public static class Restriction
	{
		//restriction value list
		// end node id
		public int id;
		
		//restriction Type begin at this node, continue at this node, and ending at this node.
		public static byte BEGIN_FLAG = 0;
		public static byte CONTINUE_FLAG = 1;
		public static byte END_FLAG = 2;
		public byte flag;

		/**
		 * Each restriction is stored as an int id followed by one flag byte.
		 */
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
		{
			id = in.readInt();
			flag = in.readByte(); 
		}

		public void writeExternal(ObjectOutput out) throws IOException
		{
			out.writeInt(id);
			out.writeByte(flag);
		}
	}
}
