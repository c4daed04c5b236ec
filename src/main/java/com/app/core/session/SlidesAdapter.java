/*
 * Gives a view pager one fragment per intro text, each carrying its text already resolved in its
 * arguments and showing it in the intro_page layout. The page count is the length of SLIDE_TEXTS,
 * so a string added there adds a slide.
 */
package com.app.core.session;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sollevik.sollevik.R;

/**
 * The four intro slides of the start screen.
 */
public class SlidesAdapter extends FragmentPagerAdapter {

    public static final int[] SLIDE_TEXTS = {
            R.string.intro_slide_1,
            R.string.intro_slide_2,
            R.string.intro_slide_3,
            R.string.intro_slide_4
    };

    public final Context context;

    public SlidesAdapter(FragmentManager fm, Context context) {
        // Only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        // Resolved here, so the fragment needs no context for it and the text survives in the
        // arguments when the fragment is re-created.
        args.putString("text", context.getString(SLIDE_TEXTS[position]));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return SLIDE_TEXTS.length;
    }

    public static class SlideFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.intro_page, container, false);
            TextView textView = view.findViewById(R.id.introPage_textView);
            textView.setText(requireArguments().getString("text"));
            return view;
        }
    }
}
