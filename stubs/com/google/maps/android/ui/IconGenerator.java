// Stand-in for com.google.maps.android.ui.IconGenerator (android-maps-utils), whose clustering is
// built on the Google map; with the map on a stand-in, clustering is one too. Draws a content view
// (by default a text) on a background (by default a white rounded box) into a bitmap, as the real one.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;
    private final TextView textView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        float density = context.getResources().getDisplayMetrics().density;
        // A plain white rounded box, unlike the library's default speech bubble with a pointer.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(4 * density);
        container.setBackground(bubble);
        int pad = Math.round(8 * density);
        container.setPadding(pad, pad, pad, pad);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        setContentView(textView);
    }

    public Bitmap makeIcon(CharSequence text) {
        textView.setText(text);
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(spec, spec);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        container.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBackground(Drawable background) {
        // A non-null background leaves the padding as it was, while the library takes the padding
        // from the drawable itself.
        container.setBackground(background);
        if (background == null) {
            container.setPadding(0, 0, 0, 0);
        }
    }
}
