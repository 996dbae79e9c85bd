/*
 * Holds error, state, referer and info strings with no logic.
 */
package cn.lansarix.app.datas;

public class editlanguage {

    public String error;
    public String state;
    public String referer;
    public String info;

}
