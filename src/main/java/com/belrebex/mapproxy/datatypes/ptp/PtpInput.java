/*
 * Bundles query parameters as public string and boolean fields, filled by one of two constructors.
 */
package com.belrebex.mapproxy.datatypes.ptp;

public class PtpInput
{
     public String m_strOll;    // 原点经纬度
     public String m_strDll;    // 目标点经纬度
     public String m_strRad;  // 查询半径
     /**
      * Both constructors overwrite this default and the one on m_strTr, so neither survives
      * construction; only m_strRet keeps its initial "5".
      */
     public String m_strRs = "0";     // 换乘结果数
     public String m_strTime;   // 换乘时间
     public String m_strTr = "500"; // 换乘半径
     public String m_strRet = "5";// Return number
     public boolean m_isNav = false;   // 是否显示组合导航
     public boolean m_isPs = false;    // 是否需要返回交通客流信息
     public boolean m_isLl = false;    // isLl=1, 以经纬度返回
     
    public PtpInput( String strOll, String strDll, String strRad, String strRs, String strTime, String strTr, boolean bNav, boolean bPs, boolean bLl )
    {
        m_strOll = strOll;
        m_strDll = strDll;
        m_strRad = strRad;
        m_strRs = strRs;
        m_strTime = strTime;
        m_strTr = strTr;
        m_isNav = bNav;
        m_isPs = bPs;
        m_isLl = bLl;
    }
    
    /**
     * Behaves like the nine-argument constructor, with m_isLl fixed to false.
     */
    public PtpInput( String strOll, String strDll, String strRad, String strRs, String strTime, String strTr, boolean bNav, boolean bPs )
    {
        m_strOll = strOll;
        m_strDll = strDll;
        m_strRad = strRad;
        m_strRs = strRs;
        m_strTime = strTime;
        m_strTr = strTr;
        m_isNav = bNav;
        m_isPs = bPs;
        m_isLl = false;
    }
}
