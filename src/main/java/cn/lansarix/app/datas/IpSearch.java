/*
 * Location record for an IP address. Every field, including latitude and longitude, is text and
 * needs parsing before numeric use.
 */
package cn.lansarix.app.datas;

public class IpSearch {
    public String ip;
    public String country_code;
    public String country_name;
    public String region_code;
    public String region_name;
    public String city;
    public String zip_code;
    public String time_zone;
    public String latitude;
    public String longitude;
    public String metro_code;
}
