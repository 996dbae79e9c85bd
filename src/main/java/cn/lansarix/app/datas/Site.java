/*
 * Monitored site record with an id, a URL, a check type and a pipe-separated list of node codes.
 * getNodes turns that list into new, empty Node objects. getMontorData returns the stored Nodes
 * holder, and that holder's getNodes gathers the per-node data set on it.
 */
package cn.lansarix.app.datas;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Site implements Serializable {
    /**
     * Fixed so that serialized forms stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        String HTTP = "http";
        String PING = "ping";
    }

    public String id;
    public String url;
    public String type;
    public String node;
    private Nodes data;
    public String online;
    public String silent;
    
    private ArrayList<Node> nodes;

    public Site(String id, String url, String type, String node) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.node = node;

    }

    /**
     * Updates the same four fields as the constructor and leaves data, online, silent and nodes as
     * they were.
     */
    public void setSiteData(String id, String url, String type, String node) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.node = node;
    }

    public ArrayList<Node> getNodes() {
        nodes = new ArrayList<>();
        // The pipe is escaped because split takes a regular expression, so "HK01|US01" yields
        // Nodes named HK01 and US01. Each call builds a new list and replaces nodes.
        String[] nodeAry = node.split("\\|");
        for (String element : nodeAry) {
            Node node = new Node(element);
            nodes.add(node);
        }
        return nodes;
    }

    public Nodes getMontorData() {
        return data;
    }

    public class Nodes implements Serializable {
        private Node HK01;
        private Node SH01;
        private Node TW01;
        private Node US01;

        /**
         * Collects the non-null nodes in HK01, SH01, TW01, US01 order and sets each one's name to
         * its field code.
         */
        public Node[] getNodes() {
            ArrayList<Node> NodeArray = new ArrayList<>();
            if (HK01 != null) {
                HK01.name = "HK01";
                NodeArray.add(HK01);
            }
            if (SH01 != null) {
                SH01.name = "SH01";
                NodeArray.add(SH01);
            }
            if (TW01 != null) {
                TW01.name = "TW01";
                NodeArray.add(TW01);
            }
            if (US01 != null) {
                US01.name = "US01";
                NodeArray.add(US01);
            }
            Node[] nodes = NodeArray.toArray(new Node[NodeArray.size()]);

            return nodes;
        }
    }
}
