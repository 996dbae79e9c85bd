/*
 * Node record with month and day series of Site4_2.data items. The constructor does not set avg,
 * so it starts at 0.
 */
package cn.lansarix.app.datas;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Node4_2 {
    public String name;
    public ArrayList<Site4_2.data> month;
    public ArrayList<Site4_2.data> day;
    public int avg;

    public Node4_2(String type) {
        this.name = type;
        month = new ArrayList<Site4_2.data>();
        day = new ArrayList<Site4_2.data>();
    }

    /**
     * The same six codes as Node.Type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    	String HK = "HK01";
        String SH = "SH01";
        String TW = "TW01";
        String US = "US01";
        String SG = "SG01";
        String FR = "FR01";
    }
}
