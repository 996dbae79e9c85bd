/*
 * Lists question titles from one of two static string arrays, chosen by m_questionType: 0 reads
 * QuestionsArray and 1 reads UpgradeQuestionsArray. The arrays are static, so every instance shows
 * the same content. getCount and getView apply the same type rule, so positions always index the
 * array that was counted. After SetQuestionType the list needs a refresh to switch content.
 */
package cn.lansarix.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.R;

public class QuestionAdapter extends BaseAdapter{

    public interface onQuestionAdapterListener
    {

    }

    /**
     * Starts empty, so the list shows no rows until these arrays are assigned.
     */
    public static String[] QuestionsArray=new String[] {};
    public static String[] AnswerArray=new String[] {};

    public static String[] UpgradeQuestionsArray=new String[] {};
    public static String[] UpgradeAnswerArray=new String[] {};
    private onQuestionAdapterListener onquestionAdapterListener;

    private Context m_context;
    private int m_questionType;

    public QuestionAdapter(Context context, onQuestionAdapterListener listener) {

        onquestionAdapterListener = listener;

        m_context = context;
        m_questionType = 0;
    }

    /**
     * Any type other than 0 or 1 makes getCount return 0, so no rows are drawn.
     */
    public void SetQuestionType(int type)
    {
        m_questionType = type;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.settingitem, viewGroup, false);

        }

        // Title text and colour are set on every bind because the row view may be recycled.
        if(m_questionType == 0) {
            TextView set_textView_title = (TextView) convertView.findViewById(R.id.set_textView_title);
            set_textView_title.setText(QuestionsArray[position]);
            set_textView_title.setTextColor(Color.parseColor("#333333"));
        } else if (m_questionType == 1) {
            TextView set_textView_title = (TextView) convertView.findViewById(R.id.set_textView_title);
            set_textView_title.setText(UpgradeQuestionsArray[position]);
            set_textView_title.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    /**
     * Example: with type 1 and three upgrade questions this returns 3, and getView reads
     * UpgradeQuestionsArray[0] to [2].
     */
    @Override
    public int getCount() {
        int ret = 0;
        if(m_questionType == 0) ret = QuestionsArray.length;
        else if (m_questionType == 1) ret = UpgradeQuestionsArray.length;
        return ret;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
