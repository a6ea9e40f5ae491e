/*
 * Parses, checks and writes the system pairs of a message header: Service, Command, Message type
 * (TEXT or BINARY), expected Response type and Time. Each field points at the same TonString that
 * is the value of its header pair, so setters change the written value in place. readFromStream
 * parses the header text, records those values and fills missing optional ones through
 * createSysObj. For binary bodies it then moves the _KEYS table into the body's key manager, and
 * writeToStream rebuilds _KEYS from that manager after the other pairs.
 */
package com.belrebex.mapproxy.protocol.tocp;

import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonReadException;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonWriteException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TocpHeader extends TocpEntity {

    /**
     * Codes returned by expectRespType and accepted by setRespType.
     */
    public static final int EXP_RESP_BIN = 0;

    public static final int EXP_RESP_TXT = 1;

    public static final int EXP_RESP_IGN = 2;

    public static final String TOCP_SYS_NAME_MESSAGE = "_MESSAGE";

    public static final String TOCP_SYS_NAME_RESPONSE = "_RESPONSE";

    public static final String TOCP_SYS_NAME_SERVICE = "_SERVICE";

    public static final String TOCP_SYS_NAME_COMMAND = "_COMMAND";

    public static final String TOCP_SYS_NAME_TIME = "_TIME";

    public static final String TOCP_SYS_NAME_KEYS = "_KEYS";

    public static final String TOCP_SYS_VALUE_MESSAGE_TEXT = "TEXT";

    public static final String TOCP_SYS_VALUE_MESSAGE_BINARY = "BINARY";

    public static final String TOCP_SYS_VALUE_RESPONSE_TEXT = "TEXT";

    public static final String TOCP_SYS_VALUE_RESPONSE_BINARY = "BINARY";

    public static final String TOCP_SYS_VALUE_RESPONSE_IGNORE = "IGNORE";

    /**
     * This is the same body object the owning message holds; readFromStream fills its key table
     * and writeToStream writes that table out.
     */
    protected TocpBody m_rBody = null;

    protected TonString m_rService = null;

    protected TonString m_rCommand = null;

    protected TonString m_rMessage = null;

    protected TonString m_rExpectRes = null;

    protected TonString m_rTimeStamp = null;

    /**
     * Set once createSysObj has run; later calls return at once because every field was filled on
     * that first run.
     */
    protected boolean m_bSysObjExist = false;

    protected boolean m_bRequest = false;

    /**
     * The body reference lets the header load and write the body's key table, and the request flag
     * makes Response mandatory on write.
     */
    public TocpHeader(TocpBody body, boolean request) {
        super();

        m_rBody = body;
        m_bSysObjExist = false;
    	this.m_bRequest = request;
    }

    /**
     * Keys match case-insensitively, so _service sets the service too; a system value that is not
     * a TonString fails its cast with ClassCastException, and unknown keys stay in the header.
     */
    public void readFromStream(TonInputBuffer in) throws TonStreamException,
                                                            TonReadException,
                                                            IOException {
        TonKVP kvp;
        TonString value = null;
        TonObject keyObj = null;

        /*
         * read header '<' character (null character for Binary format)
         */
        in.readChar();
        /*
         * read header TON text
         */

        super.readText(in, this);
        /*
         * check if mandatory objects exist
         */
        reset();
        while (null != (kvp = nextKVP())) {
            String key = kvp.getKey();

            if (TOCP_SYS_NAME_MESSAGE.equalsIgnoreCase(key)) {
                value = (TonString)kvp.getValue();

                // Only TEXT or BINARY, in any case, is accepted; a null value or any other word
                // ends the read with an exception.
                if (value == null
                   || !(TOCP_SYS_VALUE_MESSAGE_TEXT.equalsIgnoreCase(value.getString())
                        || TOCP_SYS_VALUE_MESSAGE_BINARY.equalsIgnoreCase(value.getString()))) {
                    throw new TonReadException("Invalid value for Message field in header!");
                }
                m_rMessage = value;
            } else if (TOCP_SYS_NAME_RESPONSE.equalsIgnoreCase(key)) {
                value = (TonString)kvp.getValue();

                if (value == null
                   || !(TOCP_SYS_VALUE_RESPONSE_TEXT.equalsIgnoreCase(value.getString())
                        || TOCP_SYS_VALUE_RESPONSE_BINARY.equalsIgnoreCase(value.getString())
                        || TOCP_SYS_VALUE_RESPONSE_IGNORE.equalsIgnoreCase(value.getString()))) {
                    throw new TonReadException("Invalid value for Response field in header!");
                }
                m_rExpectRes = value;
            } else if (TOCP_SYS_NAME_SERVICE.equalsIgnoreCase(key)) {
                value = (TonString)kvp.getValue();

                if (value == null) {
                    throw new TonReadException("Invalid value for Service field in header!");
                }
                m_rService = value;
            } else if (TOCP_SYS_NAME_COMMAND.equalsIgnoreCase(key)) {
                value = (TonString)kvp.getValue();

                if (value == null) {
                    throw new TonReadException("Invalid value for Command field in header!");
                }
                m_rCommand = value;
            } else if (TOCP_SYS_NAME_TIME.equalsIgnoreCase(key)) {
                value = (TonString)kvp.getValue();

                if (value == null) {
                    throw new TonReadException("Invalid value for Time field in header!");
                }
                m_rTimeStamp = value;
            } else if (TOCP_SYS_NAME_KEYS.equalsIgnoreCase(key)) {
                // _KEYS is only remembered here and applied after the loop, once the Message type
                // is known, since it may come before _MESSAGE.
                keyObj = (TonObject)kvp.getValue();
                if (null == keyObj) {
                    throw new TonStreamException("ERROR: Read body key error!");
                }
            }
        }
        // Service and Command have no defaults, so a header lacking either is rejected.
        if (m_rService == null || m_rCommand == null) {
            throw new TonStreamException("ERROR: No service or command name!");
        }

        // A missing Message, Response or Time gets TEXT, IGNORE or an empty string; fields already
        // read are left as they are.
        if (m_rMessage == null || m_rExpectRes == null || m_rTimeStamp == null) {
            createSysObj();
        }

        // With a text body, a _KEYS table stays in the header as an ordinary pair.
        if (isBinaryBody() && keyObj != null) {
            short keyID;
            String keyName;

            // The body's earlier keys are dropped so this message's indexes replace them.
            m_rBody.m_KeyMan.clear();
            keyObj.reset();
            while (null != (kvp = keyObj.nextKVP())) {
                // Each pair maps a decimal index name to a key name, e.g. a pair named 3 with
                // value city makes body ID 3 resolve to city; a non-numeric index throws
                // NumberFormatException and a repeated index keeps its first name.
                keyID = Short.parseShort(kvp.getKey());
                keyName = ((TonString)kvp.getValue()).getString();
                m_rBody.m_KeyMan.addPair(keyID, keyName);
            }
            reset();
            // _KEYS is removed because writeToStream rebuilds it from the body's key manager;
            // keeping it would write the table twice.
            removeKVP(TOCP_SYS_NAME_KEYS);
        }
    }

    public void writeToStream(TonOutputBuffer out, boolean bFormatted) throws TonStreamException,
                                                                               TonWriteException {
        // Service, Command and Message are required on every write and Response only on requests;
        // any setter or successful read fills them all, so a header never read or set fails here.
        if (m_rService == null || m_rCommand == null || m_rMessage == null
           || (m_bRequest && m_rExpectRes == null)) {
            throw new TonStreamException("ERROR: No service, command Body type or Message type !");
        }

        /*
         * write header '<' character
         */

        out.write('<');
        if (bFormatted)
            writePrettyTextContent(out, 1);
        else
            writeCompactTextContent(out);

        /*
         * write _KEYS
         */
        if (isBinaryBody() && m_rBody.m_KeyMan.getKeyCount() > 0) {
            // The key table goes inside the header's brackets only for a binary body with at least
            // one key; the key length only matters when formatted, so compact output passes 0.
            m_rBody.m_KeyMan.writeToStream(out, bFormatted, (bFormatted)
                                                               ? getMaxKeyLength()
                                                               : 0);
        }

        out.write('>');
    }

    /**
     * A missing Message counts as text, and the comparison ignores case, as the read check does.
     */
    public boolean isBinaryBody() {
        if (m_rMessage == null)
            return false;

        if (m_rMessage.getString().compareToIgnoreCase(TOCP_SYS_VALUE_MESSAGE_BINARY) == 0)
            return true;
        else
            return false;
    }

    /**
     * Creates any missing system fields first, then overwrites the shared Message value.
     */
    public void setBodyType(boolean bBinary) {
        if (m_rMessage == null) {
            createSysObj();
        }
        if (bBinary) {
            m_rMessage.setString(TOCP_SYS_VALUE_MESSAGE_BINARY);
        } else {
            m_rMessage.setString(TOCP_SYS_VALUE_MESSAGE_TEXT);
        }
    }

    /**
     * This compares case-sensitively, so a value read as binary maps to EXP_RESP_IGN; a missing
     * field also gives EXP_RESP_IGN.
     */
    public int expectRespType() {
        if (null == m_rExpectRes) {
            return EXP_RESP_IGN;
        }
        String type = m_rExpectRes.getString();
        if (TOCP_SYS_VALUE_RESPONSE_BINARY.equals(type)) {
            return EXP_RESP_BIN;
        } else if (TOCP_SYS_VALUE_RESPONSE_TEXT.equals(type)) {
            return EXP_RESP_TXT;
        } else {
            return EXP_RESP_IGN;
        }
    }

    /**
     * Any value other than EXP_RESP_BIN or EXP_RESP_TXT, e.g. 2 or 9, stores IGNORE.
     */
    public void setRespType(int expectRes) {
        if (null == m_rExpectRes) {
            createSysObj();
        }
        switch (expectRes) {
        case EXP_RESP_BIN:
            m_rExpectRes.setString(TOCP_SYS_VALUE_RESPONSE_BINARY);
            break;
        case EXP_RESP_TXT:
            m_rExpectRes.setString(TOCP_SYS_VALUE_RESPONSE_TEXT);
            break;
        default:
            m_rExpectRes.setString(TOCP_SYS_VALUE_RESPONSE_IGNORE);
        }

    }

    public String getServiceName() {
        if (m_rService != null)
            return m_rService.getString();
        else
            return null;
    }

    /**
     * On a fresh header this also creates Message, Response and Time with their defaults through
     * createSysObj.
     */
    public void setServiceName(String strNew) {
        if (m_rService == null) {
            createSysObj();
        }
        m_rService.setString(strNew);
    }

    public String getCommandName() {
        if (m_rCommand != null)
            return m_rCommand.getString();
        else
            return null;
    }

    public void setCommandName(String cmdNew) {
        if (m_rCommand == null) {
            createSysObj();
        }
        m_rCommand.setString(cmdNew);
    }

    public final String getTimestamp() {
        if (m_rTimeStamp != null)
            return m_rTimeStamp.getString();
        else
            return null;
    }

    /**
     * Stores the current local time as a 19-character yyyy-MM-dd HH:mm:ss string in the Time pair.
     */
    public void updateTimestamp() {
        if (null == m_rTimeStamp) {
            createSysObj();
        }
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        m_rTimeStamp.setString(dateFormat.format(date));
    }

    /**
     * Creates each missing field and adds it as a pair, which registers its name in the header's
     * own key table through createPair; Service, Command and Time start empty, Message starts as
     * TEXT and Response as IGNORE.
     */
    protected void createSysObj() {
        if (m_bSysObjExist) {
            return;
        }
        if (m_rService == null) {
            m_rService = new TonString();
            addKVP(createPair(TOCP_SYS_NAME_SERVICE, m_rService));
        }
        if (m_rCommand == null) {
            m_rCommand = new TonString();
            addKVP(createPair(TOCP_SYS_NAME_COMMAND, m_rCommand));
        }
        if (m_rMessage == null) {
            m_rMessage = new TonString(TOCP_SYS_VALUE_MESSAGE_TEXT);
            addKVP(createPair(TOCP_SYS_NAME_MESSAGE, m_rMessage));
        }
        if (m_rExpectRes == null) {
            m_rExpectRes = new TonString(TOCP_SYS_VALUE_RESPONSE_IGNORE);
            addKVP(createPair(TOCP_SYS_NAME_RESPONSE, m_rExpectRes));
        }
        if (m_rTimeStamp == null) {
            m_rTimeStamp = new TonString();
            addKVP(createPair(TOCP_SYS_NAME_TIME, m_rTimeStamp));
        }
        m_bSysObjExist = true;
    }

    /**
     * Headers match on service and command alone; body type, response type and time are not
     * compared.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof TocpHeader) {
            TocpHeader header = (TocpHeader)obj;

            return this.m_rService.equals(header.m_rService)
               && this.m_rCommand.equals(header.m_rCommand);
        } else {
            return false;
        }
    }
}
