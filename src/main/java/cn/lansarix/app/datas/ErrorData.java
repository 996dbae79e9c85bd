/*
 * Carries an error and an info value, but only error has a getter.
 */
package cn.lansarix.app.datas;

public class ErrorData {
    private String error;
    private String info;

    public String getError() {
        return error;
    }
}
