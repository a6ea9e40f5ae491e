/*
 * Builds body key-value pairs from numeric key IDs by looking up their names in the inherited key
 * table.
 */
package com.belrebex.mapproxy.protocol.tocp;

import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonValue;

public class TocpBody extends TocpEntity {

    public TocpBody() {
        super();
    }

    /**
     * Returns null when the ID has no name, such as an index past the table or a gap left by
     * addPair.
     */
    public TonKVP createPairByID(short keyID, TonValue value) {
        String name = m_KeyMan.getKey(keyID);

        if (null != name) {
            return new TonKVP(keyID, name, value);
        } else {
            return null;
        }
    }

}
