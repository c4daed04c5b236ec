// Stand-in for SnackProgressBarManager (com.tingyik90.snackprogressbar.SnackProgressBarManager,
// not served here): shows a SnackProgressBar as a plain material Snackbar on the given view, with a
// progress bar for the progress types, and the action calling its listener.
package com.tingyik90.snackprogressbar;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows one SnackProgressBar at a time as a material Snackbar. It keeps that Snackbar, its
 * progress bar and the last progress value in fields, so that setProgress and dismiss can reach
 * them.
 */
public class SnackProgressBarManager {
    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;

    private final View parentView;
    private int progressBarColor = 0;
    private Snackbar currentSnackbar;
    private SnackProgressBar currentSnackProgressBar;
    private ProgressBar currentProgressBar;
    private int progress = 0;

    public SnackProgressBarManager(@NonNull View view) {
        this.parentView = view;
    }

    /** The colour (a colour resource) of the progress bar. */
    public SnackProgressBarManager setProgressBarColor(@ColorRes int colorId) {
        this.progressBarColor = colorId;
        return this;
    }

    /** Shows snackProgressBar for duration (LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or ms). */
    public void show(@NonNull final SnackProgressBar snackProgressBar, int duration) {
        // Any bar already shown is dismissed first, so this stub keeps no queue, unlike the
        // library, whose manager queues bars, shows them in turn and clears that queue in
        // dismissAll.
        dismiss();
        Snackbar snackbar = Snackbar.make(parentView, snackProgressBar.getMessage(), duration);
        if (snackProgressBar.getAction() != null) {
            final SnackProgressBar.OnActionClickListener listener = snackProgressBar.getOnActionClickListener();
            snackbar.setAction(snackProgressBar.getAction(), v -> {
                if (listener != null) {
                    listener.onActionClick();
                }
            });
        }
        if (!snackProgressBar.isSwipeToDismiss()) {
            snackbar.setBehavior(new BaseTransientBottomBar.Behavior() {
                @Override
                public boolean canSwipeDismissView(@NonNull View child) {
                    return false;
                }
            });
        }
        currentProgressBar = null;
        // isAllowUserInput and isShowProgressPercentage are never read here, so no input-blocking
        // overlay or percentage text appears, unlike the library.
        if (snackProgressBar.getType() != SnackProgressBar.TYPE_NORMAL) {
            ProgressBar progressBar;
            if (snackProgressBar.getType() == SnackProgressBar.TYPE_HORIZONTAL) {
                progressBar = new ProgressBar(parentView.getContext(), null,
                        android.R.attr.progressBarStyleHorizontal);
            } else {
                progressBar = new ProgressBar(parentView.getContext());
            }
            progressBar.setIndeterminate(snackProgressBar.isIndeterminate()
                    || snackProgressBar.getType() == SnackProgressBar.TYPE_CIRCULAR);
            progressBar.setMax(snackProgressBar.getProgressMax());
            progressBar.setProgress(progress);
            if (progressBarColor != 0) {
                ColorStateList tint = ColorStateList.valueOf(
                        ContextCompat.getColor(parentView.getContext(), progressBarColor));
                progressBar.setProgressTintList(tint);
                progressBar.setIndeterminateTintList(tint);
            }
            ViewGroup snackbarView = (ViewGroup) snackbar.getView();
            View content = snackbarView.getChildAt(0);
            if (content instanceof LinearLayout) {
                ((LinearLayout) content).addView(progressBar, 0);
            } else {
                snackbarView.addView(progressBar);
            }
            currentProgressBar = progressBar;
        }
        currentSnackbar = snackbar;
        currentSnackProgressBar = snackProgressBar;
        snackbar.show();
    }

    /** Sets the progress of the progress bar shown. */
    public void setProgress(int progress) {
        this.progress = progress;
        if (currentProgressBar != null) {
            currentProgressBar.setProgress(progress);
        }
    }

    @Nullable
    public SnackProgressBar getLastShown() {
        return currentSnackProgressBar;
    }

    public boolean isShowing() {
        return currentSnackbar != null && currentSnackbar.isShownOrQueued();
    }

    public void dismiss() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
            currentSnackProgressBar = null;
            currentProgressBar = null;
        }
    }

    public void dismissAll() {
        dismiss();
    }
}
