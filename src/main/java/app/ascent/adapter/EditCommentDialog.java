/*
 * Shows a dialog in which the user edits a comment's text, pre-filled with the current text and
 * with the cursor at the end. newInstance places the text in the fragment's arguments, and
 * onCreate reads it back. onAttach takes the host activity as the receiver of the result and fails
 * if the host does not implement EditCommentListener. Save hands the edited text to the host, and
 * Cancel closes the dialog without calling it.
 */
package app.ascent.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.sollevik.sollevik.R;

public class EditCommentDialog extends DialogFragment {

    public EditCommentListener listener;
    public String commentText;

    public interface EditCommentListener {
        void onCommentEdited(String content);
    }

    /**
     * Stores the text in the fragment arguments under the key "comment", which onCreate reads
     * back. Arguments are kept when the framework recreates the fragment.
     */
    public static EditCommentDialog newInstance(String content) {
        EditCommentDialog dialogFragment = new EditCommentDialog();
        Bundle args = new Bundle();
        args.putString("comment", content);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    // Takes the host activity as the listener for the edited text
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof EditCommentListener) {
            listener = (EditCommentListener) context;
        } else {
            // Context doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implement EditCommentDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateDialog runs, which needs this text to fill the field and to place
        // the cursor.
        commentText = getArguments().getString("comment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
        EditText textView = view.findViewById(R.id.dialogEditComment_editText_comment);
        textView.setText(commentText);
        // Places the cursor after the last character. For example, "Nice route" has length 10, so
        // the selection is set to 10.
        textView.setSelection(commentText.length());
        builder.setView(view);
        // Sends the raw field text, including an unchanged or empty value; this dialog does not
        // validate it.
        builder.setPositiveButton(R.string.save, (dialog, id) -> listener.onCommentEdited(textView.getText().toString()));
        builder.setNegativeButton(R.string.cancel, (_dialog, id) -> EditCommentDialog.this.getDialog().cancel());
        AlertDialog alertDialog = builder.create();
        // The dialog's buttons exist only once it is shown, so their text colour is set in the
        // show listener.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.material_accent));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.material_accent));
        });

        return alertDialog;
    }

}
