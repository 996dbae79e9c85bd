/*
 * Carries a version as a String with no parsing or comparison.
 */
package cn.lansarix.app.datas;

public class VersionData
{
    public String version;
}
