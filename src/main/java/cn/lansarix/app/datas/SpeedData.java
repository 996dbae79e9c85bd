/*
 * Carries a single speed value as an unparsed String, null until set.
 */
package cn.lansarix.app.datas;

public class SpeedData
{
    public String speed;
}
