/*
 * Two silence flags, one for promotions and one for servers, kept as text.
 */
package cn.lansarix.app.datas;

public class PushData {
    public String promotion_silent;
    public String server_silent;
}
