/*
 * Shows a password-change dialog with three input fields and hands the raw values to the host. On
 * OK, it passes the current password, the new one and the repeated one, in that order, to the
 * host's EditTextPasswordListener, which onAttach obtains by casting the host. The dialog itself
 * does not check that the new and repeated entries match, so the host must do that.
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

// 对话框,用户修改密码
public class FragmentEditTextPassword extends DialogFragment {
    private TextView tvTitle;
    private EditText etInput;
    private EditText etNewInput,etReInput;
    /**
     * The index is carried in the arguments bundle so it survives fragment re-creation.
     */
    public static FragmentEditTextPassword newInstance(int index) {
        FragmentEditTextPassword fragmentDialog = new FragmentEditTextPassword();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragmentDialog.setArguments(args);
        return fragmentDialog;
    }

    /**
     * Assigned in onAttach and called only by the OK button; it is null before attachment.
     */
    EditTextPasswordListener callback;
    public interface EditTextPasswordListener{
        void onFinishEditPassword(String input, String newInput,String reInput);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            callback = (EditTextPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EditTextPasswordListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // make sure the activity implemented callback
        try {
            callback = (EditTextPasswordListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditTextPasswordListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is used because the dialog provides the container for this view.
        View v = inflater.inflate(R.layout.fragment_edittext_password, null);
        final Bundle args = getArguments();
        final int index = args.getInt("index");
        etInput = (EditText) v.findViewById(R.id.editText_password_input);
        etNewInput = (EditText) v.findViewById(R.id.editText_password_new_input);
        etReInput =(EditText) v.findViewById(R.id.editText_password_input_again);
        etInput.requestFocus();
        builder.setView(v).setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The arguments are the current password, then the new one, then the repeat.
                // Swapping the fields here would swap the host's parameters without any error.
                callback.onFinishEditPassword(etInput.getText().toString(),etNewInput.getText().toString(),etReInput.getText().toString());
            }

        });
        AlertDialog dialog = builder.create();
        // Combined with requestFocus on the current-password field, the keyboard opens with the
        // dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
}
