/*
 * Holds analytics figures grouped by category under data. Each item pairs a URL or country code
 * with a count, time or ratio, all kept as text.
 */
package cn.lansarix.app.datas;

import java.util.ArrayList;

public class AnalyticsData {
    public Data data;

    public class Origin {
        public String count;
        public String url;
    }

    public class Page {
        public String count;
        public String url;
    }

    public class Time {
        public String time;
        public String url;
    }

    public class Jump {
        public String ratio;
        public String url;
    }

    public class Views {
        public String count;
        public String url;
    }

    public class Country {
        public String code;
        public String count;
    }

    public class Data {
        public ArrayList<Country> country;
        public ArrayList<Jump>    jump;
        public ArrayList<Origin>  origin;
        public ArrayList<Page>    page;
        /**
         * hour has no element type, so its items need a cast or a check when read.
         */
        public ArrayList          hour;
        public ArrayList<Time>    time;
        public ArrayList<Views>   views;
    }

}
