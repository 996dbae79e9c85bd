/*
 * Wraps a views count; getShareCount throws if result is null.
 */
package cn.lansarix.app.datas;

public class StumbleuponShaerCountResponse
{
    public Result result;

    public int getShareCount()
    {
        return result.views;
    }

    public class Result
    {
        public int views;
    }
}
