/*
 * Shows a titled list of question-and-answer pairs in one of two modes chosen by an integer type.
 * onCreateView finds the views and gives the adapter five "choose" pairs and ten "optimization"
 * pairs. It then calls onFragmentShow, which reads the type and sets the title and row spacing;
 * onHiddenChanged repeats this whenever the page is shown again. The static QuestionHide flag is
 * shared with other code: 0 means the list is hidden, and the back button or back key then shows
 * it again instead of leaving the page.
 */
package cn.lansarix.app.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansarix.app.Adapter.AnalysisQuestion;
import cn.lansarix.app.R;

public class FragmentMonitorAnalysisQuestion extends VFragment implements View.OnClickListener, AnalysisQuestion.onQuestionAdapterListener {
    AnalysisQuestion analysisQuestion;
    /**
     * Public static, so other code can reach the list and the answer text without a reference to
     * this fragment; each onCreateView replaces them with the newest page's views.
     */
    public static ListView QuestionListView;
    private ImageView backbtn;
    private TextView QuestionTittleText;
    public static TextView answertext;
    /**
     * 1 while the question list is visible, 0 while it is hidden; onClick and onKeyBack set it
     * back to 1 when they show the list again.
     */
    public static int QuestionHide=1;
    /**
     * Mode of the page: 1 selects the optimization title and spaced rows, any other value the
     * choose title.
     */
    public static int Questiontype=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so the page falls back to the choose
            // mode.
            Questiontype = bundle.getInt("questiontype");
        }
        QuestionTittleText = (TextView) rootView.findViewById(R.id.QuestionTittleText);
        backbtn= (ImageView) rootView.findViewById(R.id.backbtn);
        answertext=(TextView)rootView.findViewById(R.id.answertext);
        backbtn.setOnClickListener(this);
        QuestionListView=(ListView)rootView.findViewById(R.id.QuestionListView);
        analysisQuestion=new AnalysisQuestion(getContext(),this);
        QuestionListView.setAdapter(analysisQuestion);

        String[] QuestionsArray = {getString(R.string.Analysis_ChooseQ1),
                getString(R.string.Analysis_ChooseQ2),
                getString(R.string.Analysis_ChooseQ3),
                getString(R.string.Analysis_ChooseQ4),
                getString(R.string.Analysis_ChooseQ5)};
        String[] AnswerArray = {getString(R.string.Analysis_ChooseA1),
                getString(R.string.Analysis_ChooseA2),
                getString(R.string.Analysis_ChooseA3),
                getString(R.string.Analysis_ChooseA4),
                getString(R.string.Analysis_ChooseA5)};
        String[] QuestionsArray10 = {getString(R.string.Analysis_OptimizationQ1),
                getString(R.string.Analysis_OptimizationQ2),
                getString(R.string.Analysis_OptimizationQ3),
                getString(R.string.Analysis_OptimizationQ4),
                getString(R.string.Analysis_OptimizationQ5),
                getString(R.string.Analysis_OptimizationQ6),
                getString(R.string.Analysis_OptimizationQ7),
                getString(R.string.Analysis_OptimizationQ8),
                getString(R.string.Analysis_OptimizationQ9),
                getString(R.string.Analysis_OptimizationQ10)};
        String[] AnswerArray10 = {getString(R.string.Analysis_OptimizationA1),
                getString(R.string.Analysis_OptimizationA2),
                getString(R.string.Analysis_OptimizationA3),
                getString(R.string.Analysis_OptimizationA4),
                getString(R.string.Analysis_OptimizationA5),
                getString(R.string.Analysis_OptimizationA6),
                getString(R.string.Analysis_OptimizationA7),
                getString(R.string.Analysis_OptimizationA8),
                getString(R.string.Analysis_OptimizationA9),
                getString(R.string.Analysis_OptimizationA10)};

        // Both sets go to the adapter whatever the type; the type itself is not passed here.
        analysisQuestion.AnswerArray=AnswerArray;
        analysisQuestion.QuestionsArray=QuestionsArray;
        analysisQuestion.AnswerArray10=AnswerArray10;
        analysisQuestion.QuestionsArray10=QuestionsArray10;
        analysisQuestion.notifyDataSetChanged();
        InitBackKey(rootView);
        // Runs last because it needs the title view, the list and the adapter set up above.
        onFragmentShow();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(v==backbtn)
        {
            // A press with the list hidden only reveals it; a press with it visible leaves the
            // page.
            if(QuestionHide==0)
            {
                QuestionListView.setVisibility(View.VISIBLE);
                QuestionHide=1;
            }else{
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyBack() {
        // true tells the caller the key was handled here; otherwise the inherited handling
        // decides.
        boolean result=true;
        if(QuestionHide==0)
        {
            QuestionListView.setVisibility(View.VISIBLE);
            QuestionHide=1;
        }else{
            result = super.onKeyBack();
        }
        return result;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onFragmentShow();
        }
        super.onHiddenChanged(hidden);
    }
    private void onFragmentShow() {
        // A non-null params string overrides the bundle, e.g. "1" gives type 1; it must be a
        // decimal integer, or Integer.valueOf throws NumberFormatException.
        if(params != null) Questiontype = Integer.valueOf(params);

        if(Questiontype==1) {
            // Type 1 separates rows by 40 pixels; every other type draws rows with no divider.
            QuestionListView.setDividerHeight(40);
            QuestionTittleText.setText(getString(R.string.Analysis_Opt_Site));

        }else{
            QuestionListView.setDividerHeight(0);
            QuestionTittleText.setText(getString(R.string.Analysis_How_to_Choose));
        }
        // Redraws the rows after the type and title may have changed.
        analysisQuestion.notifyDataSetChanged();
    }
}
