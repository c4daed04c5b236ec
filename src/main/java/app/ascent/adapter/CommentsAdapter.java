/*
 * Lists a route's comments in a RecyclerView and lets the signed-in user edit or delete their own
 * through a popup menu on each row. The host activity must implement CommentEditListener, because
 * the menu hands each choice to it by casting the adapter's context. Picking a menu item records
 * the comment's id and adapter position in the adapter. The host later calls updateSelectedComment
 * or deleteSelectedComment to apply the result, so that state must still describe the same row.
 * Only the last row hides its bottom divider, so inserts and removals at the end also rebind the
 * row next to them.
 */
package app.ascent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.sollevik.sollevik.R;
import com.sollevik.sollevik.models.Comment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    public List<Comment> comments;
    public int currentUserId;
    public Context context;
    public int selectedCommentId;
    public int selectedPosition;

    /**
     * The context doubles as the edit listener, so a context that does not implement
     * CommentEditListener is rejected here rather than failing later on a menu click.
     */
    public CommentsAdapter(List<Comment> comments, int currentUserId, Context context) {
        this.comments = comments;
        this.currentUserId = currentUserId;
        this.context = context;
        if(!(context instanceof CommentEditListener))
            throw new RuntimeException("Activity must implement CommentEditCallbacks!");
    }

    /**
     * Appends to the shared list, then notifies. For example, when a list of 3 grows to 4, row 2
     * is rebound so its divider reappears, and row 3 is reported as inserted.
     */
    public void addComment(Comment comment) {
        comments.add(comment);
        notifyItemChanged(comments.size()-2);
        notifyItemRangeInserted(comments.size()-1, 1);
    }

    /**
     * Changes the text of the first comment whose id matches the id recorded by the last menu
     * choice. It then rebinds the recorded position, not the position of the matched comment, so
     * both must still point at the same row.
     */
    public void updateSelectedComment(String newContent) {
        for (Comment c: comments) {
            if (c.getId() == selectedCommentId) {
                c.setContent(newContent);
                break;
            }
        }
        notifyItemChanged(selectedPosition);
    }

    /**
     * Removes the first comment matching the recorded id and reports the removal at the recorded
     * position, so the id and position must agree.
     */
    public void deleteSelectedComment() {
        for (Comment c: comments) {
            if (c.getId() == selectedCommentId) {
                comments.remove(c);
                break;
            }
        }
        notifyItemRangeRemoved(selectedPosition, 1);
        if (selectedPosition == comments.size()) {
            // The new last row needs rebinding to hide its bottom divider
            notifyItemChanged(comments.size()-1);
        }
    }

    /**
     * Returns 0 when no list has been set; otherwise returns the list size.
     */
    public int getCommentCount() {
        if (comments == null) {
            return 0;
        }
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position), position == comments.size() - 1);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds one row's views plus the id of the comment bound last. The edit menu reads that id
     * when it is clicked, not when the menu is built.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photoView;
        public TextView commenterText;
        public TextView contentText;
        public TextView dateText;
        public ImageView editButton;
        public View dividerView;
        public int commentId;

        public CommentViewHolder(View v) {
            super(v);
            commenterText = v.findViewById(R.id.commentRow_textView_commenter);
            contentText = v.findViewById(R.id.commentRow_textView_content);
            dateText = v.findViewById(R.id.commentRow_textView_date);
            editButton = v.findViewById(R.id.commentRow_imageView_edit);
            dividerView = v.findViewById(R.id.commentRow_bottomDivider);
            photoView = v.findViewById(R.id.ascentRow_simpleDraweeView_climber);
        }

        /**
         * Menu item id 0 means edit and id 1 means delete; the switch below relies on these ids.
         * The selection is saved before the host is called, because the host later calls back into
         * the adapter using that state.
         */
        public View.OnClickListener createEditMenuListener() {
            return v -> {
                PopupMenu popupMenu = new PopupMenu(context, v);
                Menu menu = popupMenu.getMenu();
                menu.add(0, 0, 0, R.string.edit);
                menu.add(0, 1, 0, R.string.delete);
                popupMenu.setOnMenuItemClickListener(item -> {
                    selectedCommentId = commentId;
                    // The position is read at click time, so it matches the row's place in the
                    // adapter even after earlier inserts or removals.
                    selectedPosition = getAdapterPosition();
                    switch (item.getItemId()) {
                        case 0:
                            ((CommentEditListener) context).editComment(commentId, contentText.getText().toString());
                            break;
                        case 1:
                            ((CommentEditListener) context).deleteComment(commentId);
                            break;
                    }
                    return true;
                });
                popupMenu.show();
            };
        }

        /**
         * Rebinds every view on each call, because recycled holders keep whatever the previous
         * comment set.
         */
        public void bind(Comment comment, boolean isLast) {
            photoView.setImageURI(comment.getPhotoUrl());
            commentId = comment.getId();
            commenterText.setText(comment.getCommenter());
            contentText.setText(comment.getContent());
            dateText.setText(comment.getRelativeDate());
            // The edit button appears only on rows whose commenter id equals the current user's
            // id. INVISIBLE keeps the button's space so row layouts stay aligned.
            if (comment.getCommenterId() == currentUserId) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(createEditMenuListener());
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
            if (isLast) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Implemented by the host activity, which receives the edit and delete choices from the row
     * menus.
     */
    public interface CommentEditListener {
        void editComment(int commentId, String content);
        void deleteComment(int commentId);
    }
}
