/*
 * Defines a fixed set of countries as public constants keyed by two- and three-letter ISO codes,
 * and a registry built at class load that lookups walk. The static block runs after the constant
 * initializers above it and collects each public static final Country field, by reflection, into a
 * shared vector. getCountries and valueOf read only that vector. Equality and hashing use only the
 * two-letter code.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a country.
 */
public class Country implements Serializable
{
	private static final long serialVersionUID = 3472323432723934457L;

	public static final Country BRAZIL = new Country("BR", "BRA");
	public static final Country CANADA = new Country("CA", "CAN");
	public static final Country CHINA = new Country("CN", "CHN");
	public static final Country FRANCE = new Country("FR", "FRA");
	public static final Country GERMANY = new Country("DE", "DEU");
	public static final Country IRELAND = new Country("IE", "IRL");
	public static final Country ITALY = new Country("IT", "ITA");
	public static final Country MEXICO = new Country("MX", "MEX");
	public static final Country SPAIN = new Country("ES", "ESP");
	public static final Country TAIWAN = new Country("TW", "TWN");
	public static final Country UNITED_KINGDOM = new Country("GB", "GBR");
	public static final Country UNITED_STATES = new Country("US", "USA");
	public static final Country SWITZERLAND = new Country("CH", "CHE");
	public static final Country AUSTRIA = new Country("AT", "AUT");
	public static final Country PORTUGAL = new Country("PT", "PRT");
	public static final Country BELGIUM = new Country("BE", "BEL");
	public static final Country NETHERLANDS = new Country("NL", "NLD");
	public static final Country LUXEMBOURG = new Country("LU", "LUX");
	public static final Country CZECH_REPUBLIC = new Country("CZ", "CZE");
	public static final Country DENMARK = new Country("DK", "DNK");
	public static final Country NORWAY = new Country("NO", "NOR");
	public static final Country SWEDEN = new Country("SE", "SWE");
	public static final Country FINDLAND = new Country("FI", "FIN");
	public static final Country GREECE = new Country("GR", "GRC");
	public static final Country POLAND = new Country("PL", "POL");
	public static final Country HUNGARY = new Country("HU", "HUN");
	public static final Country SERBIA = new Country("CS", "SCG");
	public static final Country PUERTO_RICO = new Country("PR", "PRI");
	public static final Country VIRGIN_ISLANDS = new Country("VI", "VIR");
	public static final Country ANDORRA = new Country("AD", "AND");
	public static final Country MONACO = new Country("MC", "MCO");
	public static final Country LIECHTENSTEIN = new Country("LI", "LIE");
	public static final Country HOLY_SEE = new Country("VA", "VAT");
	public static final Country GIBRALTAR = new Country("GI", "GIB");
	public static final Country SAN_MARINO = new Country("SM", "SMR");
	public static final Country INDIA = new Country("IN", "IND");

	/**
	 * iso2 alone drives toString, equals and hashCode; iso3 is read only by getISO3Code and
	 * valueOf.
	 */
	private String iso2;
	private String iso3;

	/**
	 * Because the constructor is private, the only instances besides the constants come from
	 * deserialization, which yields a separate object, so callers should compare with equals
	 * rather than ==.
	 */
	private Country(String iso2, String iso3)
	{
		this.iso2 = iso2;
		this.iso3 = iso3;
	}

	public String getISO2Code()
	{
		return iso2;
	}

	public String getISO3Code()
	{
		return iso3;
	}

	/**
	 * Compares the two-letter codes through toString, so a deserialized copy of GERMANY equals
	 * GERMANY because both give "DE".
	 */
	public boolean equals(Object o)
	{
		if (null == o || !(o instanceof Country))
		{
			return false;
		}
		return (toString().equals(((Country) o).toString()));
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		return iso2;
	}

	/**
	 * Java runs static initializers in textual order, so this field and the block below must stay
	 * after every constant; a constant declared below the block would be collected as null.
	 */
	private static Vector countries = null;

	// collect all public static final Country constants
	static
	{
		countries = new Vector();
		// getFields also returns inherited public fields and in no particular order, so the
		// enumeration order need not match declaration order; the modifier and type test keeps
		// only Country constants.
		Field[] fields = Country.class.getFields();
		try
		{
			if (null != fields)
			{
				for (int i = 0; i < fields.length; i++)
				{
					int modifiers = fields[i].getModifiers();
					if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers)
							&& fields[i].getType().equals(Country.class))
					{
						countries.add(fields[i].get(null));
					}
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			// A reflection failure is only printed, and the vector keeps whatever constants were
			// added before it, so later lookups can miss countries.
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each call returns a new enumeration over the same shared vector.
	 */
	public static Enumeration getCountries()
	{
		return countries.elements();
	}
	
	/**
	 * Scans linearly and matches id against either code, case-sensitively: "DE" and "DEU" both
	 * give GERMANY, while "de", null or an unknown code gives null.
	 */
	public static Country valueOf(String id)
	{
		for(Enumeration enumCountry = getCountries(); enumCountry.hasMoreElements();)
		{
			Country tmp = (Country)enumCountry.nextElement();
			if(tmp.iso2.equals(id)||tmp.iso3.equals(id))
			{
				return tmp;
			}
		}
		
		return null;
	}
}
