package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Speed and heading pair.
 */
public class Velocity implements Serializable{
		private static final long serialVersionUID = 34785439723934457L;
		/**
		 * 3.12928 m/s is 7 × 0.44704, which is 7 mph.
		 */
		public static final double DEFAULT_MIN_SPEED = 3.12928;	// in m/s
		/**
		 * 0.44704 m/s equals MPH2MSEC, which is 1 mph.
		 */
		public static final double DEFAULT_SPEED_ERROR_RANGE = 0.44704;	// in m/s
		/**
		 * @uml.property  name="speed"
		 * @uml.associationEnd  
		 */
		private Speed speed;
		/**
		 * @uml.property  name="heading"
		 * @uml.associationEnd  
		 */
		private Heading heading;
		
		/**
		 * Default constructor
		 *
		 */
		public Velocity(){
			speed = new Speed();
			heading = new Heading();
		}
		
		/**
		 * @param _speed, speed value represented in double data type. 
		 * @param _heading, heading value measured in degrees.
		 */
		public Velocity(double _speed, double _heading){
			speed = new Speed(_speed);
			heading = new Heading(_heading);
		}
	
		
		public Velocity(Velocity v){
			this(v.getSpeed(), v.getHeading());
		}
		
		/**
		 * Treats d as a per-second displacement in degrees. A length of 0.0001 degrees gives
		 * 0.0001 / 1.0E-05 = 10 m/s.
		 */
		public Velocity(LatLonPoint d){
			this(d.length()/Unit.METER2DEGREE, new Heading(d).valueOf());	// in meter per second
		}
		
		public double getHeading(){
			return heading.get();
		}
		
		public Velocity setHeading(double _h){
			heading.set(_h);
			return this;
		}
		
		public double getSpeed(){
			return speed.get();
		}
		
		public Velocity setSpeed(double _s){
			speed.set(_s);
			return this;
		}
		
		/**
		 * @return the vector represented in <i>scale</i>*m/sec/degree 
		 */
		public LatLonPoint toVector(double scale){
			double rad = Math.toRadians(Heading.toCartesian(getHeading()));
			return new LatLonPoint(Math.sin(rad), Math.cos(rad)).scale(getSpeed()*scale*Unit.METER2DEGREE);
		}
		
		/**
		 * @return the vector represented in meter/sec/degree
		 */
		public LatLonPoint toVector(){
			return toVector(1);
		}
		
		/**
		 *  @return string representing this object
		 */
		public String toString(){
			StringBuffer sb = new StringBuffer();
			// The ".##" pattern keeps at most two decimals and drops the leading zero, so 0.5 is
			// printed as ".5" and 3.14159 as "3.14".
			DecimalFormat f = new DecimalFormat(".##");
			sb.append("Spd=");
			sb.append(f.format(speed.get())+",");
			sb.append("Hdg=");
			sb.append(f.format(heading.get()));
			return sb.toString();
		}
		
		/**
		 * There is a threshold on the speed, below which it is assumed to be zero.
		 *  @return whether this object is stationary.
		 */
		public boolean isStatic(){
			// This is a signed comparison, so negative speeds also count as stationary.
			return getSpeed()<DEFAULT_MIN_SPEED;
		}
		
		/**
		 * There is a threshold on the speed, below which the heading is assumed not to be reliable.
		 *  @return whether the heading of this object is reliable.
		 */
		public boolean hasValidHeading(){
			// Uses the absolute value and a strict comparison, so exactly 1 mph is not a valid
			// heading.
			return Math.abs(getSpeed())>DEFAULT_SPEED_ERROR_RANGE;
		}
		
	}
