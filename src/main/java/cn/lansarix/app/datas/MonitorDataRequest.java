/*
 * Request carrying a site id, with data fixed to "1".
 */
package cn.lansarix.app.datas;

public class MonitorDataRequest {
    String id;
    String data;

    public MonitorDataRequest(String id) {
        this.id = id;
        data = "1";
    }
}
