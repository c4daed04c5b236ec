package app.profile;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sollevik.sollevik.R;

import app.ui.profile.ProfileFragment;
import app.ui.statistics.StatisticsFragment;
import app.profile.ascents.AscentsFragment;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    private Context context;

    /**
     * Only the length is used, as the tab count; the shown titles come from string resources in
     * getPageTitle.
     */
    private String[] tabTitles = {"Profile", "Ascents", "Statistics", "Todos"};

    public ProfilePagerAdapter(FragmentManager fragmentManager, Context context){
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ProfileFragment();
            case 1:
                return AscentsFragment.newInstance(false);
            case 2:
                return new StatisticsFragment();
            case 3:
                return AscentsFragment.newInstance(true);
            default:
                return new ProfileFragment();
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        switch (position) {
            case 0:
                return context.getString(R.string.details);
            case 1:
                return context.getString(R.string.ascents);
            case 2:
                return context.getString(R.string.statistics);
            case 3:
                return context.getString(R.string.todos);
            default:
                return "";
        }
    }
}
