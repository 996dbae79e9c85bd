/*
 * Builds a JSON-RPC 2.0 style request that asks for the plus-one count of one URL, with the URL
 * stored as the id inside params.
 */
package cn.lansarix.app.datas;

public class GPlusShareCountRequest {
    private String method = "pos.plusones.get";
    private Params params;
    private String jsonrpc;
    private String id = "p";
    private String key;
    private String apiVersion;

    public GPlusShareCountRequest(String url) {
        params = new Params(url);
        jsonrpc = "2.0";
        key = "p";
        apiVersion = "v1";
    }

    class Params {
        String id;
        String source;
        String userId;
        String groupId;
        /**
         * nolog defaults to true and the constructor leaves it unchanged.
         */
        Boolean nolog = true;

        public Params(String id) {
            this.id = id;
            source = "widget";
            userId = "@viewer";
            groupId = "@self";
        }
    }
}
