/*
 * Shows a one-field text input dialog and reports what was typed to its host. newInstance stores a
 * title and an index in the arguments bundle, and onCreateDialog reads them back to build the
 * view. When OK is tapped, the text and the same index go to the host's EditTextDialogListener,
 * which onAttach obtains by casting the host. Through the index, one host can open the dialog for
 * different fields and tell the replies apart.
 */
package cn.lansarix.app.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansarix.app.R;

// 通用对话框
public class FragmentEditTextDialog extends DialogFragment {
    private TextView tvTitle;  //标题
    private EditText etInput;   //编辑内容
    /**
     * The values travel in the arguments bundle rather than in fields, so the platform restores
     * them when it re-creates the fragment.
     */
    public static FragmentEditTextDialog newInstance(String title, int index) {
        FragmentEditTextDialog fragmentDialog = new FragmentEditTextDialog ();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("index", index);
        fragmentDialog .setArguments(args);
        return fragmentDialog;
    }
    /**
     * Set in onAttach and used only by the OK button; it is null until the fragment is attached.
     */
    EditTextDialogListener callback;
    public interface EditTextDialogListener {
        void onFinishEditDialog(String str, int index);  //反向传输数据的接口
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            callback = (EditTextDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditTextDialogListener");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // make sure the activity implemented callback
        try {
            callback = (EditTextDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditTextDialogListener");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies its own container for this view.
        View v = inflater.inflate(R.layout.fragment_edittext, null);
        final Bundle args = getArguments();
        String title = args.getString("title");
        // Declared final so the click listener below can capture it.
        final int index = args.getInt("index");
        tvTitle = (TextView) v.findViewById(R.id.textView_dialog_title);
        etInput = (EditText) v.findViewById(R.id.editText_dialog_input);
        tvTitle.setText(title);
        etInput.requestFocus();   //输入光标聚焦
        builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is passed exactly as typed, even when empty; no check is made here.
                // With no negative button, closing the dialog any other way sends nothing.
                callback.onFinishEditDialog(etInput.getText().toString(), index);
                //反向数据传输
            }
        });
        AlertDialog dialog = builder.create();
        // Together with requestFocus on the input field, this opens the keyboard as soon as the
        // dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //对话框显示时弹出软键盘
        return dialog;
    }
}
