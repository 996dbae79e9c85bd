/*
 * Holds a count nested under result, metadata and globalCounts. getShareCount throws
 * NullPointerException if any of these links is missing.
 */
package cn.lansarix.app.datas;

public class GPlusShareCountResponse {
    private Result result;

    public int getShareCount() {
        return result.metadata.globalCounts.count;
    }

    public Result getResult() {
        return result;
    }

    public class Result {
        private Metadata metadata;

        private Result() {}
    }

    private class Metadata {
        private GlobalCounts globalCounts;
    }

    private class GlobalCounts {
        private int count;
    }
}
