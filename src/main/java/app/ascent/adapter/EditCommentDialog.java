package app.ascent.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import c.b.k.c_2;
import c.i.f.a;
import c.n.d.b_2;

import com.sollevik.sollevik.R;

/**
 * Edits comment text; the host activity must implement EditCommentListener.
 */
public class EditCommentDialog extends b_2 {

    public EditCommentListener listener;
    public String commentText;

    public interface EditCommentListener {
        void onCommentEdited(String content);
    }

    /**
     * Text goes in the arguments bundle so it survives recreation of the fragment.
     */
    public static EditCommentDialog newInstance(String content) {
        EditCommentDialog dialogFragment = new EditCommentDialog();
        Bundle args = new Bundle();
        args.putString("comment", content);
        dialogFragment.z1(args);
        return dialogFragment;
    }

    // Takes the host activity as the listener for the edited text
    @Override
    public void q0(Context context) {
        super.q0(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof EditCommentListener) {
            listener = (EditCommentListener) context;
        } else {
            // Context doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implement EditCommentDialogListener");
        }
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        commentText = u().getString("comment");
    }

    @Override
    public Dialog U1(Bundle savedInstanceState) {
        c_2.a builder = new c_2.a(p());
        View view = p().getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
        EditText textView = (EditText) view.findViewById(R.id.dialogEditComment_editText_comment);
        textView.setText(commentText);
        // Puts the cursor at the end of the existing text; this assumes the argument was not null.
        textView.setSelection(commentText.length());
        builder.s(view);
        builder.n(R.string.save, (dialog, id) -> listener.onCommentEdited(textView.getText().toString()));
        builder.j(R.string.cancel, (_dialog, id) -> EditCommentDialog.this.S1().cancel());
        c_2 alertDialog = builder.a();
        // Button colours are set on show because the buttons only exist once the dialog is
        // displayed.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.e(DialogInterface.BUTTON_POSITIVE).setTextColor(a.d(w(), R.color.material_accent));
            alertDialog.e(DialogInterface.BUTTON_NEGATIVE).setTextColor(a.d(w(), R.color.material_accent));
        });

        return alertDialog;
    }

}
