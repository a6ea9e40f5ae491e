/*
 * Declares an empty class with no fields or methods.
 */
package com.belrebex.mapproxy.datatypes;

public class MapIoUtil {
}
