package com.belrebex.proxycommon;

import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 * 0|0|0|1\[\0!0:N!0:P!\0:D!\0:B!\0:T\\END\0 Tag: KvpLen\BodyName:Head!Type:Tai
 * l\NormalizedStreetName\LangCode
 */

public class StandardStreet implements Serializable {

	private static final long serialVersionUID = -1094188397265743868L;
	private Hashtable mapComponent = null;
	private String languageTag;
	private String originName;
	private String standardizedName;
	final public static String KEY_DIRECTION = "D";
	final public static String KEY_BODY = "B";
	final public static String KEY_TYPE = "T";
	final public static String KEY_PREPOSITION = "P";
	final public static String KEY_ROAD_NUMBER = "N";
	final public static String KEY_TAG = "TAG";
	final public static String KEY_LANG = "LANG";
	final public static String KEY_RAW = "RAW";
	final public static String KEY_STDNAME = "STD";

	final public static String TOCP_KEY_BODY = "BODY";
	final public static String TOCP_KEY_TYPE = "TYPE";
	final public static String TOCP_KEY_DIRECT = "DIRECT";

	private final static String SEP_NAME = "\\";// MUST exactly be an char from
												// '\u0000' to '\u00FF'
	private final static String SEP_COMPONENT = "!";// MUST exactly be an char
													// from '\u0000' to '\u00FF'
	private final static String SEP_TYPE = ":";

	public StandardStreet(TonObject obj) {
		parseName(obj);
	}

	public StandardStreet(String strInfo) {
		if (mapComponent == null)
			mapComponent = new Hashtable();

		if (null == strInfo || strInfo.length() == 0) {
			return;
		}

		/* Check the separator between the street name and its components. */
		StringTokenizer sToken = new StringTokenizer(strInfo, SEP_NAME);
		if (sToken.countTokens() < (SEP_NAME.equals(strInfo.substring(0, 1)) ? 1 : 2)) {
			Global.P("parse name failed, incorrect format! strInfo=" + strInfo);
			return;
		}

		/* The original name for the street; empty if the string starts with the separator. */
		originName = SEP_NAME.equals(strInfo.substring(0, 1)) ? "" : sToken
				.nextToken().trim();

		/* The components. */
		StringTokenizer st2 = new StringTokenizer(sToken.nextToken(),
				SEP_COMPONENT);
		while (st2.hasMoreTokens()) {
			String strComp = st2.nextToken().trim();
			String strType;
			String strValue;
			if (strComp.indexOf(SEP_TYPE) != strComp.length() - 2) {
				Global.P("error name component! strComp=" + strComp);
				return;
			}
			strType = strComp.substring(0, strComp.length() - 2);
			strValue = strComp.substring(strComp.length() - 1);
			if (!mapComponent.containsKey(strValue))
				mapComponent.put(strValue, strType);
		}

		/* The standardized name for the street; empty when a separator follows the components' one. */
		if (sToken.hasMoreTokens() && !strInfo.startsWith(SEP_NAME,
				strInfo.indexOf(SEP_NAME, strInfo.indexOf(SEP_NAME) + 1) + 1))
			standardizedName = sToken.nextToken().trim();

		/* The language tag for the street. */
		if (sToken.hasMoreTokens())
			languageTag = sToken.nextToken().trim();
	}

	public StandardStreet(Hashtable map, String name) {
		mapComponent = map;
		originName = name;
		standardizedName = "";
	}

	public StandardStreet(String name, String standard, String language) {
		originName = name;
		standardizedName = standard;
		languageTag = language;
	}

	public void parseName(TonObject obj) {
		if (mapComponent == null)
			mapComponent = new Hashtable();

		TonKVP kvp = null;

		obj.reset();
		while (null != (kvp = obj.nextKVP())) {
			if (kvp.getKey().equalsIgnoreCase(KEY_RAW))
				originName = ((TonString) kvp.getValue()).getString();
			else if (kvp.getKey().equalsIgnoreCase(KEY_LANG))
				languageTag = ((TonString) kvp.getValue()).getString();
			else if (kvp.getKey().equalsIgnoreCase(KEY_STDNAME))
				standardizedName = ((TonString) kvp.getValue()).getString();
			else if (kvp.getKey().equalsIgnoreCase(KEY_TAG)) {
			} else if (kvp.getKey().equalsIgnoreCase(TOCP_KEY_BODY)) {
				if (!mapComponent.containsKey(KEY_BODY))
					mapComponent.put(KEY_BODY,
							((TonString) kvp.getValue()).getString());
			} else if (kvp.getKey().equalsIgnoreCase(TOCP_KEY_TYPE)) {
				if (!mapComponent.containsKey(KEY_TYPE))
					mapComponent.put(KEY_TYPE,
							((TonString) kvp.getValue()).getString());
			} else if (kvp.getKey().equalsIgnoreCase(TOCP_KEY_DIRECT)) {
				if (!mapComponent.containsKey(KEY_DIRECTION))
					mapComponent.put(KEY_DIRECTION,
							((TonString) kvp.getValue()).getString());
			} else {
				if (!mapComponent.containsKey(kvp.getKey()))
					mapComponent.put(kvp.getKey(),
							((TonString) kvp.getValue()).getString());
			}
		}
		/* Set standard name to original name if it is empty */
		if ((this.standardizedName == null || this.standardizedName.length() == 0)
				&& (null != this.originName && this.originName.length() > 0)) {
			this.standardizedName = this.originName;
			if (!this.mapComponent.containsKey(KEY_BODY)) {
				mapComponent.put(KEY_BODY, originName);
			}
		}

	}

	public String getDirection() {
		if (mapComponent != null && mapComponent.containsKey(KEY_DIRECTION))
			return (String) mapComponent.get(KEY_DIRECTION);
		else
			return "";
	}

	public String getBody() {
		if (mapComponent != null && mapComponent.containsKey(KEY_BODY))
			return (String) mapComponent.get(KEY_BODY);
		else
			return "";
	}

	public String getPreposition() {
		if (mapComponent != null && mapComponent.containsKey(KEY_PREPOSITION))
			return (String) mapComponent.get(KEY_PREPOSITION);
		else
			return "";
	}

	public String getType() {
		if (mapComponent != null && mapComponent.containsKey(KEY_TYPE))
			return (String) mapComponent.get(KEY_TYPE);
		else
			return "";
	}

	public String getNumber() {
		if (mapComponent != null && mapComponent.containsKey(KEY_ROAD_NUMBER))
			return (String) mapComponent.get(KEY_ROAD_NUMBER);
		else
			return "";
	}

	public String getOriginName() {
		if (originName != null)
			return this.originName;
		return "";
	}

	public String getStandardizedName() {
		if (standardizedName != null)
			return this.standardizedName;
		else
			return "";
	}

	public String getLanguageTag() {
		if (this.languageTag != null)
			return languageTag;
		else
			return "";
	}

	public String toString() {
		return getOriginName() + SEP_NAME + getNumber() + SEP_TYPE
				+ KEY_ROAD_NUMBER + SEP_COMPONENT + getPreposition()
				+ SEP_TYPE + KEY_PREPOSITION + SEP_COMPONENT + getDirection()
				+ SEP_TYPE + KEY_DIRECTION + SEP_COMPONENT + getBody()
				+ SEP_TYPE + KEY_BODY + SEP_COMPONENT + getType() + SEP_TYPE
				+ KEY_TYPE + SEP_NAME + getStandardizedName() + SEP_NAME
				+ getLanguageTag();

	}

}
