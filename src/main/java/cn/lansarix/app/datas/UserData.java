/*
 * Holds a user's profile and session strings plus a numeric sex code matching the Gender
 * constants. initUserData resets the fields to empty strings, while GetIndustry and GetJob fall
 * back to "Other" when their field is null or empty.
 */
package cn.lansarix.app.datas;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserData
{
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender
    {
        int UNKNOWN = 0;
        int MALE = 1;
        int FEMALE = 2;
    }

    public String account, email, name,password, job, industry, avatar, phone, token, app_level, app_level_end, error;
    public int sex;

    /**
     * Leaves error untouched; industry and job default to "Other" rather than empty.
     */
    public void initUserData()
    {
        token = "";
        account = "";
        email = "";
        password = "";
        name = "";
        avatar = "";
        phone = "";
        app_level = "";
        app_level_end = "";
        sex = 0;
        industry = "Other";
        job = "Other";
    }

    /**
     * Both parsers ignore their input and always return false.
     */
    public boolean setUserData(String jsonData)
    {
        return false;
    }

    public boolean setUserLoginData(String jsonData)
    {
        return false;
    }

    public void setUnknownError()
    {
        error = "3001";
    }

    public String GetIndustry()
    {
        return industry != null && industry.length() > 0 ? industry : "Other";
    }

    public String GetJob()
    {
        return job != null && job.length() > 0 ? job : "Other";
    }

}
