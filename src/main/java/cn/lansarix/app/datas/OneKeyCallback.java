/*
 * Flat set of string fields for a payment request: action, item name and number, amount, currency,
 * charset, and notify, return and cancel URLs. It has no behaviour of its own.
 */
package cn.lansarix.app.datas;

public class OneKeyCallback {
        public String action;
        public String link_string;
        public String cmd;
        public String business;
        public String item_name;
        public String notify_url;
        public String returnPaypal;
        public String cancel_return;
        public String item_number;
        public String amount;
        public String currency_code;
        public String charset;
        public String referer;
        public String state;

}
