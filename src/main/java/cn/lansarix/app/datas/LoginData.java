/*
 * Login result holding an error code, a user token and a login flag, of which only some have
 * getters.
 */
package cn.lansarix.app.datas;

public class LoginData {
    private String error;
    private String info;
    private String user_token;
    private String app_loggined;

    private String state;
    private String referer;

    public void setUnknownError() {
        // Marks a failure with code 3001 and leaves the other fields unchanged.
        error = "3001";
    }

    public String getUser_token() {
        return user_token;
    }

    public String getError() {
        return error;
    }

    public String getFirst_loggined() {
        return app_loggined;
    }

}
