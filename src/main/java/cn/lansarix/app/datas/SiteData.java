/*
 * Holds an array of Site records in list, null until assigned.
 */
package cn.lansarix.app.datas;

public class SiteData
{
    public Site[] list;
}
