/*
 * Holds current traffic split by country, origin, page and device type, each with a count kept as
 * text.
 */
package cn.lansarix.app.datas;

import java.util.ArrayList;

public class CurrentData {
    public Data data;

    /**
     * These nested types are separate from the same-named ones in AnalyticsData and cannot be
     * assigned to them.
     */
    public class Country {
        public String code;
        public String count;
    }

    public class Origin {
        public String count;
        public String url;
    }

    public class Page {
        public String count;
        public String url;
    }
    
    public class Device{
        public String type;
        public String count;
    }

    public class Data {
        public ArrayList<Country>   country;
        public ArrayList<Origin>    origin;
        public ArrayList<Page>      page;
        public ArrayList<Device>    device;
    }

}
