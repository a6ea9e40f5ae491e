package com.belrebex.mapproxy.protocol.ton;

public class TonKVP {
	
	public final static int	TON_KEY_MAX_LEN	= 64;
	
	protected short			m_wID			= 0;
	protected String		m_rKey			= null;
	protected TonValue		m_pValue		= null;
	protected TonKVP		m_pNext			= null;

	/**
	 * Construtor 
	 */
	public TonKVP() {
	}
	
	/**
	 * Constructor 
	 * 
	 * rsKey is the new key name
	 * pValue is the new value
	 */
	public TonKVP(String rsKey, TonValue pValue) {
		m_rKey		= rsKey;
		m_pValue	= pValue;
	}
	
	/**
	 * Constructor
	 * 
	 * wID is the new id
	 * rsKey is the new key name
	 * pValue is the new value
	 */
	public TonKVP(short wID, String rsKey, TonValue pValue) {
		m_rKey		= rsKey;
		m_pValue	= pValue;
		m_wID		= wID;
	}
	
	/**
	 * getKeyName 
	 * 
	 * The function returns the key name.
	 */
	protected String getKeyName() {
		return m_rKey;
	}
	
	/**
	 * getNext 
	 * 
	 * The function returns a pointer to the next KVP in the object. 
	 */
	public TonKVP getNext() {
		return m_pNext;
	}
	
	public void setNext(TonKVP pNext){
		this.m_pNext = pNext;
	}
	
	/**
	 * getValue 
	 * 
	 * The function returns a pointer to the TonValue of this KVP. 
	 */
	public TonValue getValue() {
		return m_pValue;
	}
	
	public void setValue(TonValue pValue) {
		m_pValue = pValue;
	}
	
	/**
	 * getKey 
	 * 
	 * Returns the key string.
	 */
	public String getKey() {
		return m_rKey;
	}
	
	public void setKey(String rsKey) {
		m_rKey = rsKey;
	}
	
	/**
	 * getID 
	 * 
	 * Returns the KVP ID.
	 */
	public short getId() {
		return m_wID;
	}
	
	public void setId(short wID) {
		m_wID = wID;
	}
	
	public boolean equals(Object otherObject) {
		if (this == otherObject)
			return true;
		if (otherObject instanceof TonKVP) {
			TonKVP pKVPValue = (TonKVP)otherObject;
			if(false == this.m_rKey.equals(pKVPValue.m_rKey)) {
				return false;
			}
			if(null == this.m_pValue) {
				if(null == pKVPValue.m_pValue) {
					return true;
				} else {
					return false;
				}
			} else {
				return this.m_pValue.equals(pKVPValue.m_pValue);
			}
		} else
			return false;
	}
}
