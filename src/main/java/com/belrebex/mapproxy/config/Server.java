package com.belrebex.mapproxy.config;

/**
 * Represents a Server specification that is part of a ServerSet.
 */
public class Server
{
	/**
	 * Filled from a <server> element's attributes. requestType is its lookup key in ServerSet.
	 */
	public String requestType = null;
	public String hostname = null;
	public int port = 0;
	public long timeout = 0;
}
