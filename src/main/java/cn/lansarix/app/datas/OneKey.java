/*
 * Three-level catalog: each onekey entry has a name and types, each type has a name and OS
 * entries, and each OS entry lists conf strings.
 */
package cn.lansarix.app.datas;

import java.util.ArrayList;

public class OneKey {
    public ArrayList<onekey> data;

    public class onekey {
        public String                   name;
        public ArrayList<OneKeyType>    type;
    }

    public class OneKeyType {
        public String           name;
        public ArrayList<Os>    OS;
    }

    public class Os {
        public String           name;
        public ArrayList<String>    conf;
    }

}
