/*
 * Holds the lookup settings shared by the geocoding code: request tokens, defaults, an
 * invalid-character set, and keyword and search-style lists read once in the static initializer.
 * Each list comes from a property in MapServer.cfg, or from the built-in string when the property
 * is missing or blank, and is split into a static Vector. The static helpers scan those Vectors to
 * detect or strip highway keywords and to cut chaff such as suite or unit markers from a name.
 * Search-style iteration keeps its position per instance, so a First method must be called before
 * its Next method.
 */
package com.belrebex.mapproxy.lookup;

import com.belrebex.util.Configurable;
import com.belrebex.util.Global;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class LookupConfig
{
  private static final String MAP_SERVER_CFG_FILE  = "MapServer.cfg";
  
  private static final String HWY_KEYWORDS_PROP    = "hwy_keywords";
  private static final String CHAFF_KEYWORDS_PROP = "chaff_keywords";
  
  private static final String STREET_SEARCH_STYLE_PROP   = "street_search_style";
  private static final String CITY_SEARCH_STYLE_PROP   = "city_search_style";
  
  /**
   * Lookup strips trailing runs of these characters from both address lines, and ignoreChaff uses
   * them to decide whether a chaff keyword ends at a word boundary.
   */
  public static final  String INVALID_CHARACTERS   = " ,.;#$%@'/:!-+\\";
  public static final  String DFLT_MAX_COUNT       = "300";
  public static final  String DFLT_NORMAL_COUNT    = "50";
  public static final  String DFLT_COUNTRY         = "USA";
  public static final  String DFLT_DATASET         = "NavTech";
  
  /**
   * Lookup.geocoding sends single requests under LKUP_WRAPR_TOKEN, and Lookup.batchGeocoding sends
   * batches under BATCH_GEO_LOOKUP_TOKEN.
   */
  public static final String LKUP_WRAPR_TOKEN = "LLKW";
  public static final String GEO_LOOKUP_TOKEN = "LGEO";
  public static final String STR_LOOKUP_TOKEN = "LSTR";
  public static final String XST_LOOKUP_TOKEN = "LXST";
  public static final String POI_LOOKUP_TOKEN = "LPOI";
  public static final String ADR_LOOKUP_TOKEN = "LADR";
  public static final String BATCH_GEO_LOOKUP_TOKEN = "LBLK";


  /**
   * Entries are separated by semicolons; each entry, such as "PAT,60", is stored whole and its
   * comma part is not split here.
   */
  private static String m_sStreetSearchStyles = "SCR;PAT,60";
  private static String m_sCitySearchStyles = "SCR;PAT,80";
  
  /**
   * The style lists are static and shared, but the read positions below are instance fields, so
   * separate LookupConfig objects iterate independently.
   */
  private static Vector m_vStreetSearchStyle = new Vector();
  private static boolean m_bSearchStyleInit =  false;
  private int   m_nStreetCurrentStyleIdx = 0;

  private static Vector m_vCitySearchStyle = new Vector();
  private int   m_nCityCurrentStyleIdx = 0;
  
  /**
   * Entries are separated by commas and trimmed on load, so "HWY " is stored as "HWY" and "I " as
   * "I", while hyphenated forms such as "I-" keep their hyphen.
   */
  private static String m_sHwyKeywords = 
                         "CR ," +
                         "CR-," +
                         "CR -," +
                         "FM ," +
                         "FM-," +
                         "US ," +
                         "US-," +
                         "I ," +
                         "I-," +
                         "HWY ," +
                         "HWY-," +
                         "HIGHWAY ," +
                         "RT ," +
                         "RT-," +
                         "RTE ," +
                         "RTE-," +
                         "ROUTE";
  private static Vector m_vHwyKeywords = new Vector();
  private static boolean m_bHwyKeywordInit =  false;  
  
  private static String m_sChaffKeywords = "appartment,apt,attn,bldg,box,building,code,floor,mail,maildrop,PO,room,station,sta,ste,suite,unit";
  private static Vector m_vChaffKeywords = new Vector();
  private static boolean m_bChaffKeywordInit =  false;  


  /**
   * The flags are still false here, so every init runs once; each init returns true even when
   * reading the file fails.
   */
  static
  {
    if(!m_bSearchStyleInit)
      m_bSearchStyleInit = LookupConfig.initSearchStyle();
    if(!m_bHwyKeywordInit)
      m_bHwyKeywordInit = LookupConfig.initHwyKeywords();
    if(!m_bChaffKeywordInit)
      m_bChaffKeywordInit = LookupConfig.initChaffKeywords();
  }

  /**
   * For each keyword the line is split on whitespace again, and a whole token must equal the
   * keyword ignoring case; for example, "123 HWY 101" matches on the token "HWY".
   */
  public static boolean hasHighwayKeywords(String strLine)
  {
    if(null == strLine) return false;
    
    for(Iterator eKey = (m_vHwyKeywords.iterator()); eKey.hasNext(); )
    {
      String strKey = ((String)eKey.next()).toUpperCase();
      StringTokenizer stWord = new StringTokenizer(strLine);
      while(stWord.hasMoreTokens())
      {
        String strKeyword = stWord.nextToken();
        if(strKeyword.toUpperCase().equalsIgnoreCase(strKey))
        {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * This is a plain prefix test on the uppercased name with no word-boundary check, so because "I"
   * is a stored keyword, "IVY LN" also counts as a highway name.
   */
  public static boolean isHighwayName(String strName)
  {
    if(null == strName) return false;
    
    strName = strName.toUpperCase();

    // a name is a highway name if it starts with one of the keywords
    for(Iterator eKey = (m_vHwyKeywords.iterator()); eKey.hasNext(); )
    {
      String strKey = ((String)eKey.next()).toUpperCase();
      
      if(0 == strName.indexOf(strKey))
      {
        return true;
      }
    }
    
    return false;
  }


  /**
   * For each keyword, only its first occurrence preceded by a space is checked. The name is cut
   * there when the keyword ends the string or is followed by an invalid character or a digit;
   * otherwise the next keyword is tried. For example, "Main St Ste 5" finds " STE" at index 7
   * followed by a space and returns "MAIN ST". The result is uppercase even when nothing is cut.
   */
  public static String ignoreChaff(String pName)
  {
    if(null == pName) return null;
    
    String sName = pName.toUpperCase();
    
    int nLen = sName.length();
    for(Iterator eKey = (m_vChaffKeywords.iterator()); eKey.hasNext(); )
    {
      String strKey = " " + ((String)eKey.next()).trim();
      int nIdx = sName.indexOf(strKey.toUpperCase());
      if(nIdx > -1)
      {
        int nKeyLen = strKey.length();
        if(nIdx + nKeyLen < nLen)
        {
          char c = sName.charAt(nIdx + nKeyLen);
          if((LookupConfig.INVALID_CHARACTERS.indexOf(c) > -1)
             || Character.isDigit(c))
          {
            StringBuffer sb = new StringBuffer(sName.substring(0, nIdx));
          
            return sb.toString();
          }
        }
        else
        {
          StringBuffer sb = new StringBuffer(sName.substring(0, nIdx));
          
          return sb.toString();
        }
      }
    }
    
    return sName;
  }


  /**
   * Only the first matching keyword is removed, at the first place its text appears in the line,
   * and the surrounding spaces remain; for example, "OLD HWY 9" becomes "OLD  9" with two spaces.
   */
  public static String removeHighwayKeywords(String strLine)
  {
    if(null == strLine) return null;

    for(Iterator eKey = (m_vHwyKeywords.iterator()); eKey.hasNext(); )
    {
      String strKey = (String)eKey.next();
      StringTokenizer stWord = new StringTokenizer(strLine);
      while(stWord.hasMoreTokens())
      {
        String strKeyword = stWord.nextToken();
        if(strKeyword.equalsIgnoreCase(strKey))
        {
          int nIdx = strLine.indexOf(strKeyword);
          return  strLine.substring(0, nIdx) + 
                  strLine.substring(nIdx + strKeyword.length());
        }
      }
    }
    
    return strLine;
  }
  
  
  /**
   * The inner catch keeps the built-in keyword string if the property read fails. If constructing
   * Configurable throws, the outer catch skips the fill, so the Vector stays empty and ignoreChaff
   * then returns names uppercased but uncut.
   */
  private static boolean initChaffKeywords()
  {
    try
    {
      Configurable cm = new Configurable(LookupConfig.MAP_SERVER_CFG_FILE);
      try
      {
        String sConf = cm.getProperty(LookupConfig.CHAFF_KEYWORDS_PROP);
        if (sConf != null && sConf.trim().length() > 0)
          m_sChaffKeywords = sConf;
        Global.P(1,"m_sChaffKeywords - " +m_sChaffKeywords);
      }
      catch(Exception ex)
      {
        Global.P(1,"m_sChaffKeywords - " +m_sChaffKeywords);
      }
      // The Vector is cleared first, so a repeated call replaces the keywords instead of appending
      // duplicates.
      m_vChaffKeywords.clear();
      StringTokenizer st = new StringTokenizer(m_sChaffKeywords,",");
      while(st.hasMoreTokens())
      {
        String strChaffKeyword = st.nextToken();
        Global.P(1,"strChaffKeyword - " +strChaffKeyword);
        if(strChaffKeyword != null && strChaffKeyword.trim().length() > 0)
        {
          m_vChaffKeywords.add(strChaffKeyword.trim());
        }
      }
    }
    catch(Exception e)
    {
      Global.P(e);
      Global.P(1,
               "ChaffKeywords Initialize - " + e.getMessage()
        );
    }
    return true;
  }
  
  /**
   * This follows the same pattern as initChaffKeywords: the config value or the built-in default
   * is split on commas, and blank entries are dropped.
   */
  private static boolean initHwyKeywords()
  {
    try
    {
      Configurable cm = new Configurable(LookupConfig.MAP_SERVER_CFG_FILE);
      try
      {
        String sConf = cm.getProperty(LookupConfig.HWY_KEYWORDS_PROP);
        if (sConf != null && sConf.trim().length() > 0)
          m_sHwyKeywords = sConf;
        Global.P(1,"m_sHwyKeywords - " +m_sHwyKeywords);
      }
      catch(Exception ex)
      {
        Global.P(1,"m_sHwyKeywords - " +m_sHwyKeywords);
      }
      m_vHwyKeywords.clear();
      StringTokenizer st = new StringTokenizer(m_sHwyKeywords,",");
      while(st.hasMoreTokens())
      {
        String strHwyKeyword = st.nextToken();
        Global.P(1,"strHwyKeyword - " +strHwyKeyword);
        if(strHwyKeyword != null && strHwyKeyword.trim().length() > 0)
        {
          m_vHwyKeywords.add(strHwyKeyword.trim());
        }
      }
    }
    catch(Exception e)
    {
      Global.P(e);
      Global.P(1,
               "HwyKeywords Initialize - " + e.getMessage()
        );
    }
    return true;
  }
  
  
  
  /**
   * Street and city styles both come from the same Configurable. A failure anywhere in the outer
   * try leaves any list not yet filled empty, and then the First getters throw.
   */
  private static boolean initSearchStyle()
  {
    try
    {
      Configurable cm = new Configurable(LookupConfig.MAP_SERVER_CFG_FILE);
      
      try
      {
        String sConf = cm.getProperty(LookupConfig.STREET_SEARCH_STYLE_PROP);
        if (sConf != null && sConf.trim().length() > 0)
          m_sStreetSearchStyles = sConf;
        Global.P(1,
                 "m_sStreetSearchStyles - " +m_sStreetSearchStyles
          );
      }
      catch(Exception ex)
      {
        Global.P(1,
                 "m_sStreetSearchStyles - " +m_sStreetSearchStyles
        );
      }
      
      m_vStreetSearchStyle.clear();
      StringTokenizer st = new StringTokenizer(m_sStreetSearchStyles,";");
      while(st.hasMoreTokens())
      {
        String strSearchStyle = st.nextToken();
        if(strSearchStyle != null && strSearchStyle.trim().length() > 0)
        {
          // Unlike the keywords, style entries are stored without trimming, so surrounding spaces
          // from the config file are kept.
          m_vStreetSearchStyle.add(strSearchStyle);
        }
      }

      try
      {
        String sConf = cm.getProperty(LookupConfig.CITY_SEARCH_STYLE_PROP);
        if (sConf != null && sConf.trim().length() > 0)
          m_sCitySearchStyles = sConf;
        Global.P(1,"m_sCitySearchStyles - " +m_sCitySearchStyles);
      }
      catch(Exception ex)
      {
        Global.P(1,"m_sCitySearchStyles - " +m_sCitySearchStyles);
      }

      m_vCitySearchStyle.clear();
      st = new StringTokenizer(m_sCitySearchStyles,";");
      while(st.hasMoreTokens())
      {
        String strSearchStyle = st.nextToken();
        if(strSearchStyle != null && strSearchStyle.trim().length() > 0)
        {
          m_vCitySearchStyle.add(strSearchStyle);
        }
      }

    }

    catch(Exception e)
    {
      Global.P(1,
               "SearchStyleIterator Initialize - " + e.getMessage()
        );
    }
    return true;
  }
  
  
  /**
   * This resets the position, returns element 0, and leaves the index at 1; an empty list makes
   * elementAt throw. With the defaults, the calls yield "SCR", then "PAT,60", then "" for every
   * later call.
   */
  public String getStreetFirstSearchStyle()
  {
    m_nStreetCurrentStyleIdx = 0;
    return m_vStreetSearchStyle.elementAt(m_nStreetCurrentStyleIdx++).toString();
  }
  
  
  /**
   * An empty string signals that the styles are exhausted, and the index stops advancing once it
   * reaches the end.
   */
  public String getStreetNextSearchStyle()
  {
    String strSearchStyle = "";
    if(m_nStreetCurrentStyleIdx < m_vStreetSearchStyle.size())
      strSearchStyle = m_vStreetSearchStyle.elementAt(m_nStreetCurrentStyleIdx++).toString();
    return strSearchStyle;
  }


  /**
   * This mirrors the street iterator, over the city list with its own index.
   */
  public String getCityFirstSearchStyle()
  {
    m_nCityCurrentStyleIdx = 0;
    return m_vCitySearchStyle.elementAt(m_nCityCurrentStyleIdx++).toString();
  }
  
  public String getCityNextSearchStyle()
  {
    String strSearchStyle = "";
    if(m_nCityCurrentStyleIdx < m_vCitySearchStyle.size())
      strSearchStyle = m_vCitySearchStyle.elementAt(m_nCityCurrentStyleIdx++).toString();
    return strSearchStyle;
  }  

  /**
   * Null or empty input is returned as is. Otherwise every element is cast to String and
   * uppercased into a new Vector in natural String order, so the addFirst reversal has no effect
   * on the result.
   */
  public static Vector sortName(Vector vName)
  {
    if (null == vName || vName.size() == 0)
      return vName;

    int nCount = vName.size();

    LinkedList lName = new LinkedList();
        
    for (int i = 0; i < nCount; i++) {
      lName.addFirst(((String) vName.get(i)).toUpperCase());
    }
    // sort all names
    Collections.sort(lName);
    Vector vSortName = new Vector();

    if (null != lName && lName.size() > 0)
      vSortName.addAll(lName);

    return vSortName;
  }

  
  /**
   * This returns a new Vector with the first nCount names; for 5 names, "3" keeps three and "300"
   * copies all five. A null or blank count, a count of zero or less, or a null vName returns vName
   * itself. A non-numeric count throws NumberFormatException.
   */
  public static Vector limitNameCount(Vector vName, String sCount)
  {
    int nCount = -1;
    Vector vLimitName = new Vector();
    
    //Read limit count from parameters
    if (null != sCount && sCount.trim().length() != 0)
    {
      nCount = Integer.parseInt(sCount);
    }

    //limit
    if (null != vName && nCount > 0)
    {
      if(nCount <= vName.size())
      {
        vLimitName.addAll(vName.subList(0, nCount));
      }
      else
      { //the input name count is smaller than count
        vLimitName.addAll(vName.subList(0,vName.size()));
      }
      return vLimitName;
    }

    return vName;
  }

}
