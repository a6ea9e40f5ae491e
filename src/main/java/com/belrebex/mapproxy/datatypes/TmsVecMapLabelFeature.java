/*
 * Adds nothing to TmsVecMapFeature; toTxdString yields the empty string.
 */
package com.belrebex.mapproxy.datatypes;

public class TmsVecMapLabelFeature extends TmsVecMapFeature {
}
