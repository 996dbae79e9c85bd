/*
 * Carries an error value and an analytics URL, both as plain strings.
 */
package cn.lansarix.app.datas;

public class AnalyticsUrl {
    public String error;
    public String analytics_url;
}
