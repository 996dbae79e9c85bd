/*
 * Turns an error code string returned by the server into a message from the app's string
 * resources, looked up through the Context given to the constructor; any code it does not list
 * gets the unknown-error string.
 */
package cn.lansarix.app.Accessor;

import android.content.Context;

import cn.lansarix.app.R;

public class APIError {
    /**
     * Used for every lookup, the default case included, so a null Context makes getLocalizedError
     * throw NullPointerException whatever code it is given.
     */
    Context context;

    public APIError(Context c) {
        this.context = c;
    }

    /**
     * Matches the whole code string, case-sensitively: "error_2101" returns R.string.error_2101,
     * while "ERROR_2101" or "2101" fall through to the default. A null errcode throws
     * NullPointerException, because a switch on a String calls its hashCode.
     */
    private String getLocalizedError(String errcode) {
        String errmsg;
        // Recognized codes are error_1000, error_1002 to error_1005, then groups in the 2100,
        // 2200, 2300, 2400, 2500 and 2600 ranges. Each case reads the resource of the same name,
        // so adding a code needs both a case here and a matching string resource.
        switch (errcode) {
            case "error_1000":
                errmsg = context.getResources().getString(R.string.error_1000);
                break;
            case "error_1002":
                errmsg = context.getResources().getString(R.string.error_1002);
                break;
            case "error_1003":
                errmsg = context.getResources().getString(R.string.error_1003);
                break;
            case "error_1004":
                errmsg = context.getResources().getString(R.string.error_1004);
                break;
            case "error_1005":
                errmsg = context.getResources().getString(R.string.error_1005);
                break;
            case "error_2101":
                errmsg = context.getResources().getString(R.string.error_2101);
                break;
            case "error_2102":
                errmsg = context.getResources().getString(R.string.error_2102);
                break;
            case "error_2202":
                errmsg = context.getResources().getString(R.string.error_2202);
                break;
            case "error_2203":
                errmsg = context.getResources().getString(R.string.error_2203);
                break;
            case "error_2204":
                errmsg = context.getResources().getString(R.string.error_2204);
                break;
            case "error_2205":
                errmsg = context.getResources().getString(R.string.error_2205);
                break;
            case "error_2206":
                errmsg = context.getResources().getString(R.string.error_2206);
                break;
            case "error_2207":
                errmsg = context.getResources().getString(R.string.error_2207);
                break;
            case "error_2302":
                errmsg = context.getResources().getString(R.string.error_2302);
                break;
            case "error_2401":
                errmsg = context.getResources().getString(R.string.error_2401);
                break;
            case "error_2402":
                errmsg = context.getResources().getString(R.string.error_2402);
                break;
            case "error_2403":
                errmsg = context.getResources().getString(R.string.error_2403);
                break;
            case "error_2404":
                errmsg = context.getResources().getString(R.string.error_2404);
                break;
            case "error_2502":
                errmsg = context.getResources().getString(R.string.error_2502);
                break;
            case "error_2503":
                errmsg = context.getResources().getString(R.string.error_2503);
                break;
            case "error_2504":
                errmsg = context.getResources().getString(R.string.error_2504);
                break;
            case "error_2505":
                errmsg = context.getResources().getString(R.string.error_2505);
                break;
            case "error_2506":
                errmsg = context.getResources().getString(R.string.error_2506);
                break;
            case "error_2601":
                errmsg = context.getResources().getString(R.string.error_2601);
                break;
            case "error_2602":
                errmsg = context.getResources().getString(R.string.error_2602);
                break;
            case "error_2603":
                errmsg = context.getResources().getString(R.string.error_2603);
                break;
            case "error_2604":
                errmsg = context.getResources().getString(R.string.error_2604);
                break;
            case "error_2605":
                errmsg = context.getResources().getString(R.string.error_2605);
                break;
            case "error_2606":
                errmsg = context.getResources().getString(R.string.error_2606);
                break;
            // A code without a case, including gaps such as error_1001 or error_2201, maps to
            // R.string.unknow_error rather than throwing.
            default:
                errmsg = context.getResources().getString(R.string.unknow_error);
                break;
        }
        // Every branch assigns errmsg, so the method either returns a resource string or throws
        // from the resource lookup.
        return errmsg;
    }
}
