package com.belrebex.mapproxy.route;

/**
 ---------------------------------------------------------------------------
 @class Status
 @param <none>
 @return <undef> 

 @comments 
 
 This class contains Status information of the Route.
 
 ---------------------------------------------------------------------------
*/

public class Status {

    /**
     * Each code is also an index into messageArray, so every constant must equal the position of
     * its text there.
     */
    public static final int FOUND                              = 0;
    public static final int NOT_FOUND                          = 1;
    public static final int INVALID_ORIGIN                     = 2;
    public static final int INVALID_DESTINATION                = 3;
    public static final int INTERNAL_PROXY_CLIENT_HAS_NOT_VALIDATED_INPUTS_YET   = 4;
    public static final int INCOMPLETE_ORIGIN                  = 5;
    public static final int INCOMPLETE_DESTINATION             = 6;
    public static final int INCOMPLETE_ORIGIN_AND_DEST         = 7;
    public static final int O_D_TOO_CLOSE                      = 8;

    /**
     * Starts at 0, so before setMessage the status reads as FOUND, "Route Found".
     */
    private int code;

    private String messageArray[] = {
        "Route Found",		                          //0
	"Route Not Found",	                          //1
        "Coordinates Can Not Be Set As Origin",                   //2
        "Coordinates Can Not Be Set As Destination",              //3
        "Internal Client Need to Validate Address First",         //4
        "Incomplete Origin",                                      //5
        "Incomplete Destination",                                 //6
        "Incomplete Origin and Destination",                      //7
	"O-D Are Too Close"      	                          //8
    };

    /**
    ------------------------------------------------------------------------
     @function Status::getCode
     @param <none>
     @return c <int> 

     @comments 
     
     getter function to access the status code
     
    ------------------------------------------------------------------------
    */

    public int getCode(){

        return code; 
	
    } // getCode

    /**
    ------------------------------------------------------------------------
     @function Status::getMessage
     @param <none>
     @return s <String> 

     @comments 
     
     getter function to access the status text string
     
    ------------------------------------------------------------------------
    */

    public String getMessage(){

        return messageArray[code];
	
    }// getMessage

    /**
    ------------------------------------------------------------------------
     @function Status::setMessage
     @param pCode <int>
     @return <void>

     @comments
     
     setter method to set the status code; out-of-range codes map to the last one
     
     ------------------------------------------------------------------------
    */

    public void setMessage(final int pCode){

        final int len = messageArray.length;
        // Codes 0 to 7 are kept. Code 8, negatives and anything past the table all become the last
        // index. An unknown code therefore reports as O_D_TOO_CLOSE and makes isOrigDestTooClose
        // return true. Appending a message moves which index is the fallback.
        if (pCode >= 0 && pCode < len-1){
            code= pCode;
        } else{
            code= len-1;
	}
	
    }// setMessage

    /**
    ------------------------------------------------------------------------
     @function Status::isOrigDestTooClose
     @param <none>
     @return t <boolean> true if orig and dest are too close

     @comments
     
     checks whether the status code is O_D_TOO_CLOSE
     
    ------------------------------------------------------------------------
    */

    public boolean isOrigDestTooClose(){

        if (code == O_D_TOO_CLOSE){
           return true;
        }

        return false;

    }// isOrigDestTooClose

    /**
     * Stringify the class
     */  
     public String toString(){
          // Example output: "8 & O-D Are Too Close".
          return new StringBuffer().append(getCode()).append(" & ").append(getMessage()).toString();
     }

}// Status
