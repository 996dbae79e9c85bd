/*
 * Builds the fixed list of account-setting rows. On each bind, getView reads the stored user JSON
 * under "User_Data" from SharedPreferencesHelper, parses it with Gson into UserData and fills the
 * row chosen by its position: the title string, then either the detail text or the round portrait
 * image, and whether the right-hand arrow shows. getCount returns LEN, so positions 0 to 9 are
 * requested. For the industry and job rows, getResourceId turns a field name into an R.string id
 * by reflection, and the text comes from that resource.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansarix.app.R;
import cn.lansarix.app.SharedPreferencesHelper;
import cn.lansarix.app.Tool.CircleTransform;
import cn.lansarix.app.datas.IndustryData;
import cn.lansarix.app.datas.UserData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import java.lang.reflect.Field;

public class UserDataAdapter extends BaseAdapter {
    /**
     * Each constant is the list position whose case in getView fills that row, so the values
     * double as row order.
     */
    public static final int MODIFY_PORTRAIT = 0;
    public static final int MODIFY_NAME = 1;
    public static final int DISPLAY_ID = 2;
    public static final int MODIFY_PASSWORD = 3;
    public static final int MODIFY_GENDER = 4;
    public static final int MODIFY_PHONE = 5;
    public static final int MODIFY_INDUSTRY = 6;
    public static final int MODIFY_JOB = 7;
    public static final int MODIFY_IDENTITY = 8;
    public static final int MODIFY_TIME = 9;
    public static final int MODIFY_LOGOUT = 10;
    /**
     * Row count reported by getCount; the list asks for positions 0 through LEN - 1.
     */
    private static int LEN = 10;
    private Context m_context;

    public UserDataAdapter(Context context) {
        m_context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.userdataitem, parent, false);
        }
        // The record is read and parsed again on every bind, so a value saved to preferences
        // appears after the next refresh of the list. If nothing parses, userData is null and the
        // inflated or recycled row is returned without any of the setup below.
        String json = SharedPreferencesHelper.getInstance().retrieveObject("User_Data");
        Gson gson = new Gson();
        UserData userData = gson.fromJson(json, UserData.class);

        TextView title = (TextView) convertView.findViewById(R.id.textView_userdata_title);
        TextView detail = (TextView) convertView.findViewById(R.id.textView_userdata_detail);
        ImageView portrait = (ImageView) convertView.findViewById(R.id.imageView_userdata_portrait);
        ImageView userdatarightbtn = (ImageView) convertView.findViewById(R.id.userdatarightbtn);
        if (userData != null) {
            // A recycled row may come from a row that hid some of these; each row hides its own.
            detail.setVisibility(View.VISIBLE);
            portrait.setVisibility(View.VISIBLE);
            userdatarightbtn.setVisibility(View.VISIBLE);
            switch (position) {
                case MODIFY_PORTRAIT: {
                    title.setText(m_context.getString(R.string.Setting_Portrait));
                    // The avatar path is appended to the base string in R.string.APIOfficial. The
                    // signature is built from the current time, so the cache key changes on every
                    // bind and Glide fetches the picture again rather than reusing a cached copy.
                    Glide.with(m_context)
                            .load(m_context.getString(R.string.APIOfficial) + userData.avatar)
                            .transform(new CircleTransform(m_context))
                            .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                            .into(portrait);
                    detail.setVisibility(View.GONE);
                    break;
                }
                case MODIFY_NAME:
                    title.setText(m_context.getString(R.string.Setting_Name));
                    detail.setText(userData.name);
                    portrait.setVisibility(View.GONE);
                    break;
                case DISPLAY_ID:
                    title.setText(m_context.getString(R.string.Setting_Email));  //注册邮箱
                    detail.setText(userData.email);
                    portrait.setVisibility(View.GONE);
                    break;
                case MODIFY_PASSWORD:
                    title.setText(m_context.getString(R.string.Setting_Password));
                    detail.setVisibility(View.GONE);
                    portrait.setVisibility(View.GONE);
                    break;
                case MODIFY_GENDER:  //性别
                    title.setText(m_context.getString(R.string.Setting_Sex));  //设置：修改性别
                    // Values 0, 1 and 2 select unknown, male and female; any other value leaves
                    // the detail text as the reused row view already held it.
                    switch (userData.sex){
                        case 0:
                            detail.setText(m_context.getString(R.string.Setting_Sex_Unknown));
                            break;
                        case 1:
                            detail.setText(m_context.getString(R.string.Setting_Sex_Male));  // 性别：男
                            break;
                        case 2:
                            detail.setText(m_context.getString(R.string.Setting_Sex_Female));  // 性别：女
                            break;

                        default:
                            break;
                    }

                    portrait.setVisibility(View.GONE);
                    break;
                case MODIFY_PHONE:   //电话
                    title.setText(m_context.getString(R.string.Setting_Phone));
                    detail.setText(userData.phone);
                    portrait.setVisibility(View.GONE);
                    break;
                case MODIFY_INDUSTRY: {  //行业
                    title.setText(m_context.getString(R.string.Setting_Industry));
                    IndustryData industryData = new IndustryData();
                    // IndustryData.getIndex maps the user's industry to a number, and the string
                    // resource named "industry_" plus that number is looked up. For example, index
                    // 3 reads R.string.industry_3. If no such field exists, getResourceId throws
                    // and the bind fails.
                    int index = industryData.getIndex(userData.GetIndustry());
                     /*利用资源id，获取到资源中定义的行业数据
                      */
                    detail.setText(m_context.getResources().getString(getResourceId("industry_" + index, R.string.class)));
                    portrait.setVisibility(View.GONE);
                    break;
                }
                case MODIFY_JOB:  //职位
                    title.setText(m_context.getString(R.string.Setting_Position));
                    // The stored job value itself is used as the R.string field name, so it must
                    // equal the name of a declared string resource.
                    detail.setText(m_context.getResources().getString(getResourceId(userData.GetJob(), R.string.class)));
                    portrait.setVisibility(View.GONE);
                    break;
                case MODIFY_IDENTITY:  //身份
                    title.setText(m_context.getResources().getString(R.string.Setting_Member_Status)); //进阶
                    // "0" means a normal member and any other value an advanced one; a null
                    // app_level throws NullPointerException here.
                    if (userData.app_level.equals("0")) {
                        detail.setText(m_context.getResources().getString(R.string.Setting_Member_Normal)); //一般用户
                    } else {
                        detail.setText(m_context.getResources().getString(R.string.Setting_Member_Advanced)); //进阶用户
                    }
                    portrait.setVisibility(View.GONE);
                    // INVISIBLE, unlike GONE, keeps the arrow's space, so the text stays aligned
                    // with the rows that show an arrow.
                    userdatarightbtn.setVisibility(View.INVISIBLE);
                    break;
                case MODIFY_TIME:
                    title.setText(m_context.getResources().getString(R.string.Setting_Advance_Expired)); //时间截至
                    // The end time is shown exactly as stored, with no parsing or formatting.
                    detail.setText(userData.app_level_end);
                    portrait.setVisibility(View.GONE);
                    userdatarightbtn.setVisibility(View.INVISIBLE);
                    break;
            }

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return LEN;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects and every id is 0, so callers tell rows apart by position,
        // using the constants above.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Reads the static int field named varName from class c, for example a field of R.string, and
     * returns its value. Any lookup or access failure, such as a missing field, is rethrown as a
     * RuntimeException naming the field and class.
     */
    public static int getResourceId(String varName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(varName);
            // The argument is ignored for a static field; any object may be passed.
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + varName + " / " + c, e);
        }
    }
}
