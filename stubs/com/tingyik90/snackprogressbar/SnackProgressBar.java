// Stand-in for SnackProgressBar (com.tingyik90.snackprogressbar.SnackProgressBar, not served here):
// what one snack bar shows - its type, message, action and progress settings.
package com.tingyik90.snackprogressbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A plain holder for what one snack bar shows, with setters that return this so calls chain; this
 * stub keeps only the type, message, action, input, swipe and progress settings and has no icon,
 * unlike the library, whose SnackProgressBar can also carry an icon.
 */
public class SnackProgressBar {
    /** A plain message, with no progress bar. */
    public static final int TYPE_NORMAL = 100;
    /** A message with a horizontal progress bar. */
    public static final int TYPE_HORIZONTAL = 200;
    /** A message with a circular progress bar. */
    public static final int TYPE_CIRCULAR = 300;

    /** Called when the snack bar's action is clicked. */
    public interface OnActionClickListener {
        void onActionClick();
    }

    private int type;
    private String message;
    private String action = null;
    private OnActionClickListener onActionClickListener = null;
    private boolean allowUserInput = false;
    private boolean swipeToDismiss = false;
    private boolean isIndeterminate = false;
    private int progressMax = 100;
    private boolean showProgressPercentage = false;

    public SnackProgressBar(int type, @NonNull String message) {
        this.type = type;
        this.message = message;
    }

    public SnackProgressBar(int type, @NonNull String message, @Nullable String action,
            @Nullable OnActionClickListener onActionClickListener) {
        this(type, message);
        setAction(action, onActionClickListener);
    }

    public int getType() {
        return type;
    }

    public SnackProgressBar setType(int type) {
        this.type = type;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public SnackProgressBar setMessage(@NonNull String message) {
        this.message = message;
        return this;
    }

    public String getAction() {
        return action;
    }

    public OnActionClickListener getOnActionClickListener() {
        return onActionClickListener;
    }

    public SnackProgressBar setAction(@Nullable String action,
            @Nullable OnActionClickListener onActionClickListener) {
        this.action = action;
        this.onActionClickListener = onActionClickListener;
        return this;
    }

    public boolean isAllowUserInput() {
        return allowUserInput;
    }

    public SnackProgressBar setAllowUserInput(boolean allowUserInput) {
        this.allowUserInput = allowUserInput;
        return this;
    }

    public boolean isSwipeToDismiss() {
        return swipeToDismiss;
    }

    public SnackProgressBar setSwipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
        return this;
    }

    public boolean isIndeterminate() {
        return isIndeterminate;
    }

    public SnackProgressBar setIsIndeterminate(boolean isIndeterminate) {
        this.isIndeterminate = isIndeterminate;
        return this;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public SnackProgressBar setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        return this;
    }

    public boolean isShowProgressPercentage() {
        return showProgressPercentage;
    }

    public SnackProgressBar setShowProgressPercentage(boolean showProgressPercentage) {
        this.showProgressPercentage = showProgressPercentage;
        return this;
    }
}
