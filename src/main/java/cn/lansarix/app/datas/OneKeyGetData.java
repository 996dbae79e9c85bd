/*
 * List of purchasable items, each with a price, item id, currency and spec as text.
 */
package cn.lansarix.app.datas;

import java.util.ArrayList;

public class OneKeyGetData {
    public ArrayList<Data> data;

    public class Data {
        
        public String price;
        public String item_id;
        public String currency;
        public String spec;
    }

}
