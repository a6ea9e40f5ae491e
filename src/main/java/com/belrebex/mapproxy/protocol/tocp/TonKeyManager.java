/*
 * Maps short indexes to key names in a growable list, where a name's index is its list position.
 * putKey appends a name or reuses its existing position, while addPair places a name at a received
 * index and can leave null gaps. writeToStream emits the table as a _KEYS object of index=name
 * pairs and skips the gaps.
 */
package com.belrebex.mapproxy.protocol.tocp;

import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonWriteException;

import java.util.Vector;

public class TonKeyManager {

    public static final short MAX_RESERVE_INDEX = -1;

    public static final short MIN_RESERVE_INDEX = -36;

    protected Vector m_Keys;

    public TonKeyManager() {
        super();
        m_Keys = new Vector();
    }

    public final String getKey(short keyIndex) {
        if (keyIndex < 0 || keyIndex >= m_Keys.size()) {
            return null;
        }

        return (String)m_Keys.elementAt(keyIndex);
    }

    /**
     * Returns the first position already holding the name, or else appends it, e.g. keys [a, b]
     * and putKey(c) gives 2; beyond 32767 entries the short cast wraps to a negative value.
     */
    public short putKey(String keyName) {
        short idx = findKey(keyName);

        if (idx == -1) {
            m_Keys.add(new String(keyName));

            return (short)(m_Keys.size() - 1);
        }

        return idx;
    }

    public final short findKey(String keyName) {
        int idx = -1;

        idx = m_Keys.indexOf(keyName);
        if (idx == -1) {
            return -1;
        }

        return (short)idx;
    }

    public short getKeyCount() {
        return (short)m_Keys.size();
    }

    public void clear() {
        m_Keys.clear();
    }

    /**
     * Rejects negative indexes and indexes already holding a name, so the first mapping for an
     * index wins; e.g. addPair(3, x) on an empty list grows it to size 4 with nulls at 0 to 2.
     */
    public boolean addPair(short keyIdx, String keyName) {
        if (keyIdx < 0) {
            return false;
        }

        String name = getKey(keyIdx);

        if (null != name) {
            return false;
        }

        // Grow the vector so the index fits
        if (keyIdx >= m_Keys.size()) {
            m_Keys.setSize(keyIdx + 1);
        }

        // Store the key at the given index.
        m_Keys.setElementAt(new String(keyName), keyIdx);

        return true;
    }

    /**
     * Does nothing when the list is empty; getKeyCount counts gap slots too, so the index loops
     * reach each gap and skip it by its null name.
     */
    void writeToStream(TonOutputBuffer out, boolean bFormatted, int maxKeyLen)
       throws TonStreamException,
              TonWriteException {
        if (getKeyCount() == 0) {
            return;
        }

        short keyIndexSize;

        if (bFormatted) {
            TonValue.writeLineHeader(out, 1);

            byte[] strBuffer = TocpHeader.TOCP_SYS_NAME_KEYS.getBytes();

            out.write(strBuffer, TocpHeader.TOCP_SYS_NAME_KEYS.length());
            // Pads _KEYS to maxKeyLen + 1 columns, using the width the header passes from
            // getMaxKeyLength.
            TonValue.writeSpace(out, maxKeyLen + 1
               - TocpHeader.TOCP_SYS_NAME_KEYS.length());
            out.write('=');
            out.write(' ');
            out.write('<');

            // Calculate max length of number
            keyIndexSize = getKeyCount();
            // The index pad width is one more than the digit count of the key count, e.g. 12 keys
            // give 3, so index 5 gets 2 spaces and index 11 gets 1 before '='.
            maxKeyLen = 2;
            while (keyIndexSize >= 10) {
                keyIndexSize /= 10;
                maxKeyLen++;
            }

            for (short i = 0; i < getKeyCount(); i++) {
                if (null == getKey(i)) {
                    continue;
                }

                TonValue.writeLineHeader(out, 2);

                String strTmp = String.valueOf(i);

                strBuffer = strTmp.getBytes();
                out.write(strBuffer, strTmp.length());

                // digit count of this index
                keyIndexSize = 1;
                short tmp = i;

                while (tmp >= 10) {
                    tmp /= 10;
                    keyIndexSize++;
                }

                TonValue.writeSpace(out, maxKeyLen - keyIndexSize);
                out.write('=');
                out.write(' ');
                strBuffer = getKey(i).getBytes();
                out.write(strBuffer, getKey(i).length());
            }

            out.write('>');
        } else {
            // Compact form writes a leading space, then pairs separated by single spaces with no
            // padding, e.g. _KEYS=<0=a 1=b>.
            out.write(' ');

            byte[] strBuffer = TocpHeader.TOCP_SYS_NAME_KEYS.getBytes();

            out.write(strBuffer, TocpHeader.TOCP_SYS_NAME_KEYS.length());
            out.write('=');
            out.write('<');
            boolean bFirst = true;
            for (short i = 0; i < getKeyCount(); i++) {
                if (null == getKey(i)) {
                    continue;
                }

                if (!bFirst) {
                    out.write(' ');
                }
                bFirst = false;

                String strTmp = String.valueOf(i);

                strBuffer = strTmp.getBytes();
                out.write(strBuffer, strTmp.length());
                out.write('=');
                strBuffer = getKey(i).getBytes();
                out.write(strBuffer, getKey(i).length());
            }

            out.write('>');
        }
    }

}
