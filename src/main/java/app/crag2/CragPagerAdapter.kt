/*
 * Supplies a three-page pager for a crag screen, with routes at position 0, the map at 1, and
 * topos at every other position. Page titles come from string resources through the held context.
 */
package app.crag2

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.routes.list.RoutesFragment
import app.topo.ui.ToposFragment
import com.sollevik.sollevik.R
import com.sollevik.sollevik.topo.map.MapFragment

class CragPagerAdapter(fm: FragmentManager, nContext: Context) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var context: Context? = nContext

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return context?.getString(R.string.routes)
            1 -> return context?.getString(R.string.map)
            else -> return context?.getString(R.string.topos)
        }
    }

    /**
     * Returns a fresh fragment for the position. FragmentPagerAdapter calls this only when no
     * fragment for that page is already attached to the manager.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return RoutesFragment()
            1 -> return MapFragment()
            else -> return ToposFragment()
        }
    }

}
