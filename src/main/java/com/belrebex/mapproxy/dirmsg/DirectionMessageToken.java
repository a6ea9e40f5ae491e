/*
 * Contract for message tokens: a bound-variable flag and their text.
 */
package com.belrebex.mapproxy.dirmsg;

public interface DirectionMessageToken
{
    public boolean isBoundedVariable();

    public String toString();
}
