/*
 * Gives header and body objects their own key table, which assigns each pair name a numeric ID.
 */
package com.belrebex.mapproxy.protocol.tocp;

import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonValue;

public class TocpEntity extends TonObject {

    public static final int MAX_NAME_SIZE = 0xFF;
    public TonKeyManager m_KeyMan;

    public TocpEntity() {
        m_KeyMan = new TonKeyManager();
    }

    /**
     * A name over 255 characters yields null, and a repeated name reuses its existing ID.
     */
    public TonKVP createPair(String name, TonValue value) {
        if (name.length() > MAX_NAME_SIZE) {
            return null;
        }

        short keyIdx = m_KeyMan.putKey(name);

        return new TonKVP(keyIdx, name, value);
    }

    public TonKVP createPairByID(short keyID, TonValue value) {
        return null;
    }

}
