/*
 * Holds a URL's share count. count is 0 when it was never set.
 */
package cn.lansarix.app.datas;

public class LinkedinShareCountResponse {
    public String   url;
    public int   count;
    public String   fCnt;
    public String   fCntPlusOne;

    // 回傳分享總數
    public int getShareCount() {
        return count;
    }
}
