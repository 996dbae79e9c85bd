/*
 * Holds an image path, state and referer plus a list of text entries.
 */
package cn.lansarix.app.datas;

import java.util.ArrayList;

public class salecenter {

    public String image_path;
    public String state;
    public String referer;

    public ArrayList<List> list;

    /**
     * Named List, so it hides java.util.List inside salecenter.
     */
    public class List {
        public String title;
        public String description;
        public String image;
        public String url;
        public String push_text;
        public String n;


    }

}
