package com.sollevik.sollevik.topo

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the crag screen (routes, map, topos), declared in activity_topo.
 */
class TopoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
