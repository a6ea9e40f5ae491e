/*
 * Stores a left and a right door number as two independent ints, each set and read through its own
 * accessor, and both start at 0 until set.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;

/**
 ---------------------------------------------------------------------------
 @class DoorNumber
 @param <none>
 @return <undef> 

 @comments 
 
 The DoorNumber class holds the left and right door numbers of a segment
 
 ---------------------------------------------------------------------------
*/

public class DoorNumber implements Serializable {

   private static final long serialVersionUID = 348943365723934457L;
   /**
    * The class never uses these codes itself, and 0, the default of both fields, equals
    * DOOR_NUMBER_IS_UNKNOWN.
    */
   public static final int DOOR_NUMBER_IS_EVEN = 1;
   public static final int DOOR_NUMBER_IS_ODD = -1;
   public static final int DOOR_NUMBER_IS_UNKNOWN = 0;

   
	private int leftDoorNumber;
	private int rightDoorNumber;

   public void setLeftDoorNumber(final int pLeftDoorNumber){
   	
	this.leftDoorNumber = pLeftDoorNumber;
   	    
   }
   
   public void setRightDoorNumber(final int pRightDoorNumber){
   	
	this.rightDoorNumber = pRightDoorNumber;
   	    
   }   

   public int getRightDoorNumber(){

       return rightDoorNumber;

   } 
	
   public int getLeftDoorNumber(){

       return  leftDoorNumber;

   }  
     	    
}
