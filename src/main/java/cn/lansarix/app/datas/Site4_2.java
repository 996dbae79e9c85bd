package cn.lansarix.app.datas;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class Site4_2 implements Serializable
{
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * Source-only annotation: these constants are the values meant for type, and nothing checks
     * that at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type
    {
        String HTTP = "http";
        String PING = "ping";
    }

    public String type;
    public alldata data;


    /**
     * Non-static inner classes, so every instance belongs to an enclosing Site4_2 (and is
     * serialized with it). A site code with no data stays null.
     */
    public class alldata implements Serializable
    {
        public newdata HK01;
        public newdata TW01;
        public newdata FR01;
        public newdata SG01;
        public newdata US01;
        public newdata SH01;

    }

    public class newdata implements Serializable
    {
        public ArrayList<data> month;
        public ArrayList<data> day;
    }

    public class data implements Serializable
    {
        /**
         * Every measurement is kept as text, and any parsing to numbers is up to the caller.
         */
        public String http_recv;
        public String delay_time;
        public String disconnect;
        public String pkg_recv;
        public String time;
    }
}
