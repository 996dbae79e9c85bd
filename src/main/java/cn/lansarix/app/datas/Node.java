/*
 * One monitoring node's series, holding y values, x labels and an average, and it is serializable.
 */
package cn.lansarix.app.datas;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Node implements Serializable {
    public String name;
    public ArrayList<Integer> y;
    public ArrayList<String> x;
    public int avg;

    public Node(String type) {
        this.name = type;
        y =new ArrayList<Integer>();
        x = new ArrayList<String>();
        avg = 0;
    }

    /**
     * Stores the given list itself as y and leaves x unchanged.
     */
    public void setNodeData(String name, ArrayList<Integer> pkgRecvAry, int avg) {
        this.name = name;
        this.y = pkgRecvAry;
        this.avg = avg;
    }

    /**
     * Codes for the six node locations; Site.Nodes handles only four of them.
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
