package cn.lansarix.app.Accessor.Trash;

import cn.lansarix.app.datas.UserData;

/**
 * Receives the profile from obtainUserData, or a UserData carrying the error of a failed login or
 * profile request (marked by setUnknownError when the reply has no readable error).
 */
public interface OnTaskCompleted {
    void onTaskCompleted(UserData user);
}
