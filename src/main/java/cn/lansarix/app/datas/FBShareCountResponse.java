/*
 * Wraps a share count. getShareCount throws NullPointerException if share was never set.
 */
package cn.lansarix.app.datas;

public class FBShareCountResponse {
    private Share share;

    // 返回分享總數
    public int getShareCount() {
        return share.share_count;
    }

    private class Share {
        int share_count;
    }
}
