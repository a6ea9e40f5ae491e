package com.belrebex.mapproxy.datatypes;

/**
 * Static constants related to map data.
 *
 */
public class MapConstants {

    /**
     * What value to use for no ID being set.
     * Be careful with comparisons, because node and edge IDs start at 0!
     */

    public static final Integer NULL_ID = new Integer(-1);
}
