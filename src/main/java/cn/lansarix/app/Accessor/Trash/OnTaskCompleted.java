package cn.lansarix.app.Accessor.Trash;

import cn.lansarix.app.datas.UserData;

/**
 * Receives the profile from obtainUserData, or a UserData marked by setUnknownError when the
 * request fails.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(UserData user);
}
