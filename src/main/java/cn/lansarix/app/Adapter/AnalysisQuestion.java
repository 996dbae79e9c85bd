package cn.lansarix.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lansarix.app.Fragments.FragmentMonitorAnalysisQuestion;
import cn.lansarix.app.R;

/**
 * Question list of FragmentMonitorAnalysisQuestion, the twin of QuestionAdapter. Its
 * FragmentMonitorAnalysisQuestion.Questiontype picks the set: 1 gives the ten optimization
 * questions, anything else the five "how to choose" ones. A tapped row puts its answer in the
 * fragment's answertext and hides the list, as FragmentQuestion does.
 */
public class AnalysisQuestion extends BaseAdapter {

    public interface onQuestionAdapterListener
    {

    }

    /**
     * Static and shared by every instance, as in QuestionAdapter. Each answer array lines up index
     * for index with its question array.
     */
    public static String[] QuestionsArray = new String[] {};
    public static String[] AnswerArray = new String[] {};

    public static String[] QuestionsArray10 = new String[] {};
    public static String[] AnswerArray10 = new String[] {};
    private onQuestionAdapterListener onquestionAdapterListener;

    private Context m_context;

    public AnalysisQuestion(Context context, onQuestionAdapterListener listener) {

        onquestionAdapterListener = listener;

        m_context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.settingitem, viewGroup, false);
        }

        TextView set_textView_title = (TextView) convertView.findViewById(R.id.set_textView_title);
        set_textView_title.setText(getQuestions()[position]);
        set_textView_title.setTextColor(Color.parseColor("#333333"));

        // The fragment sets no item listener on its list, so each row handles its own tap. The
        // listener is set on every bind because rows are reused for other positions.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentMonitorAnalysisQuestion.answertext.setText(getAnswers()[position]);
                // The list stays gone until the fragment's back handling restores it.
                FragmentMonitorAnalysisQuestion.QuestionListView.setVisibility(View.GONE);
                FragmentMonitorAnalysisQuestion.QuestionHide = 0;
            }
        });

        return convertView;
    }

    private String[] getQuestions() {
        return FragmentMonitorAnalysisQuestion.Questiontype == 1 ? QuestionsArray10 : QuestionsArray;
    }

    private String[] getAnswers() {
        return FragmentMonitorAnalysisQuestion.Questiontype == 1 ? AnswerArray10 : AnswerArray;
    }

    @Override
    public int getCount() {
        return getQuestions().length;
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
