/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.belrebex.mapproxy.util;

public class MapProxyConfig
{
}
