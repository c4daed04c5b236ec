// Stand-in for the tooltip library (it.sephiroth.android.library.tooltip.Tooltip, not served here):
// a Builder with anchor, text, close policy and timeout; make(..).show() shows the text in a plain
// popup beside the anchor view, closed by touch per the policy or after the timeout.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builder collects a tooltip's settings, and TooltipViewImpl shows them as a PopupWindow holding
 * one TextView whose padding, colours and corners are fixed in code. This differs from the
 * library, which draws the tooltip as its own view placed over the window and styled by theme
 * attributes.
 */
public final class Tooltip {
    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** Makes the tooltip view for builder; show() puts it on screen. */
    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    public interface TooltipView {
        void show();

        void hide();

        void remove();

        void setText(CharSequence text);

        boolean isShown();

        int getTooltipId();
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    /** When a touch closes the tooltip (inside or outside it), and whether the touch is consumed. */
    public static final class ClosePolicy {
        static final int NONE = 0;
        static final int TOUCH_INSIDE = 1 << 1;
        static final int TOUCH_OUTSIDE = 1 << 2;
        static final int CONSUME_INSIDE = 1 << 3;
        static final int CONSUME_OUTSIDE = 1 << 4;

        public static final ClosePolicy TOUCH_NONE = new ClosePolicy(NONE);
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy(TOUCH_INSIDE | CONSUME_INSIDE);
        public static final ClosePolicy TOUCH_INSIDE_NO_CONSUME = new ClosePolicy(TOUCH_INSIDE);
        public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy(TOUCH_INSIDE | TOUCH_OUTSIDE);
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME =
                new ClosePolicy(TOUCH_INSIDE | TOUCH_OUTSIDE | CONSUME_INSIDE | CONSUME_OUTSIDE);

        private int policy;

        public ClosePolicy() {
            policy = NONE;
        }

        ClosePolicy(int policy) {
            this.policy = policy;
        }

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            policy = close ? policy | TOUCH_INSIDE : policy & ~TOUCH_INSIDE;
            policy = consume ? policy | CONSUME_INSIDE : policy & ~CONSUME_INSIDE;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            policy = close ? policy | TOUCH_OUTSIDE : policy & ~TOUCH_OUTSIDE;
            policy = consume ? policy | CONSUME_OUTSIDE : policy & ~CONSUME_OUTSIDE;
            return this;
        }

        public ClosePolicy clear() {
            policy = NONE;
            return this;
        }

        public int build() {
            return policy;
        }

        public int getPolicy() {
            return policy;
        }

        public static boolean touchInside(int value) {
            return (value & TOUCH_INSIDE) == TOUCH_INSIDE;
        }

        public static boolean touchOutside(int value) {
            return (value & TOUCH_OUTSIDE) == TOUCH_OUTSIDE;
        }

        public static boolean consumeInside(int value) {
            return (value & CONSUME_INSIDE) == CONSUME_INSIDE;
        }

        public static boolean consumeOutside(int value) {
            return (value & CONSUME_OUTSIDE) == CONSUME_OUTSIDE;
        }
    }

    public static final class Builder {
        private static int sNextId = 0;

        int id;
        CharSequence text;
        View view;
        Gravity gravity;
        Point point;
        int closePolicy = ClosePolicy.TOUCH_INSIDE | ClosePolicy.TOUCH_OUTSIDE;
        long showDuration;
        long showDelay;
        /**
         * hideArrow and overlay are stored but never read in this stub, so no arrow and no overlay
         * are drawn, unlike the library.
         */
        boolean hideArrow;
        boolean overlay = true;
        int maxWidth = -1;
        Callback closeCallback;
        boolean completed;

        public Builder() {
            this(++sNextId);
        }

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            throwIfCompleted();
            this.point = null;
            this.view = view;
            this.gravity = gravity;
            return this;
        }

        /**
         * A point anchor sets view to null, and showNow then reports onTooltipFailed and returns.
         * This stub therefore never shows a tooltip anchored to a point, unlike the library, which
         * places it at that point.
         */
        public Builder anchor(Point point, Gravity gravity) {
            throwIfCompleted();
            this.view = null;
            this.point = new Point(point);
            this.gravity = gravity;
            return this;
        }

        /** The close policy, and how long (ms, 0 = until closed) the tooltip stays. */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            throwIfCompleted();
            this.closePolicy = policy.build();
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            throwIfCompleted();
            this.text = text;
            return this;
        }

        public Builder text(android.content.res.Resources res, int resId) {
            return text(res.getString(resId));
        }

        public Builder withArrow(boolean show) {
            throwIfCompleted();
            this.hideArrow = !show;
            return this;
        }

        public Builder withOverlay(boolean value) {
            throwIfCompleted();
            this.overlay = value;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            throwIfCompleted();
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder showDelay(long ms) {
            throwIfCompleted();
            this.showDelay = ms;
            return this;
        }

        public Builder withCallback(Callback callback) {
            throwIfCompleted();
            this.closeCallback = callback;
            return this;
        }

        /** Ends the building; the builder can no longer be changed. */
        public Builder build() {
            throwIfCompleted();
            completed = true;
            return this;
        }

        private void throwIfCompleted() {
            if (completed) {
                throw new IllegalStateException("Builder cannot be modified");
            }
        }
    }

    /** The tooltip as a popup holding one text view. */
    static final class TooltipViewImpl implements TooltipView {
        private final Context context;
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView textView;
        private PopupWindow popup;
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };
        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        };

        TooltipViewImpl(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
            textView = new TextView(context);
            int pad = dp(8);
            textView.setPadding(pad, pad / 2, pad, pad / 2);
            textView.setTextColor(Color.WHITE);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(230, 48, 48, 48));
            background.setCornerRadius(dp(4));
            textView.setBackground(background);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
        }

        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }

        @Override
        public void show() {
            if (builder.showDelay > 0) {
                handler.postDelayed(showRunnable, builder.showDelay);
            } else {
                showNow();
            }
        }

        private void showNow() {
            View anchor = builder.view;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipFailed(this);
                }
                return;
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(ClosePolicy.touchOutside(builder.closePolicy));
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                    if (event.getAction() != MotionEvent.ACTION_DOWN && !outside) {
                        return false;
                    }
                    int policy = builder.closePolicy;
                    if (outside && ClosePolicy.touchOutside(policy)) {
                        close(true, false);
                        return ClosePolicy.consumeOutside(policy);
                    }
                    if (!outside && ClosePolicy.touchInside(policy)) {
                        close(true, true);
                        return ClosePolicy.consumeInside(policy);
                    }
                    return false;
                }
            });
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            int xoff;
            int yoff;
            Gravity gravity = builder.gravity == null ? Gravity.BOTTOM : builder.gravity;
            switch (gravity) {
                case TOP:
                    xoff = (anchor.getWidth() - w) / 2;
                    yoff = -anchor.getHeight() - h;
                    break;
                case LEFT:
                    xoff = -w;
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
                case RIGHT:
                    xoff = anchor.getWidth();
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
                case CENTER:
                    xoff = (anchor.getWidth() - w) / 2;
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
                case BOTTOM:
                default:
                    xoff = (anchor.getWidth() - w) / 2;
                    yoff = 0;
                    break;
            }
            popup.showAsDropDown(anchor, xoff, yoff);
            if (builder.closeCallback != null) {
                builder.closeCallback.onTooltipShown(this);
            }
            if (builder.showDuration > 0) {
                handler.postDelayed(hideRunnable, builder.showDuration);
            }
        }

        private void close(boolean fromUser, boolean containsTouch) {
            boolean wasShown = isShown();
            remove();
            if (wasShown && builder.closeCallback != null) {
                builder.closeCallback.onTooltipClose(this, fromUser, containsTouch);
                builder.closeCallback.onTooltipHidden(this);
            }
        }

        @Override
        public void hide() {
            close(false, false);
        }

        @Override
        public void remove() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }

        @Override
        public void setText(CharSequence text) {
            builder.text = text;
            textView.setText(text);
        }

        @Override
        public boolean isShown() {
            return popup != null && popup.isShowing();
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }
    }
}
