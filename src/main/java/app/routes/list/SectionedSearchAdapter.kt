package app.routes.list

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.sollevik.sollevik.R
import java.util.Arrays

/** An adapter for a RouteList that groups items into sections and adds a search field */
internal class SectionedSearchAdapter(
    private val headerLayoutRes: Int,
    private val headerTextResId: Int,
    private val mBaseAdapter: RouteListAdapter,
    private val searchListener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = SparseArray<Section>()
    private var hasResults = true
    private var searchField: AppCompatEditText? = null
    private var uppercaseSections = true

    init {
        mBaseAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Every base change recomputes hasResults before forwarding, because getItemCount
                // depends on it.
                hasResults = mBaseAdapter.itemCount > 0
                this@SectionedSearchAdapter.notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                hasResults = mBaseAdapter.itemCount > 0
                // Ranges are forwarded with base positions unchanged, not shifted for the search
                // row or headers.
                this@SectionedSearchAdapter.notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                hasResults = mBaseAdapter.itemCount > 0
                this@SectionedSearchAdapter.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                hasResults = mBaseAdapter.itemCount > 0
                this@SectionedSearchAdapter.notifyItemRangeRemoved(positionStart, itemCount)
            }
        })
    }

    /**
     * Clears input focus from the search field and hides the keyboard
     */
    fun hideKeyboard() {
        searchField?.let {
            // Only acts when the field has focus, so calling this while nothing is being edited is
            // a no-op.
            if (it.isFocused) {
                it.clearFocus()
                val keyboardService = it.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboardService.hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    /**
     * Returns true if the position corresponds to a section header
     */
    private fun isSectionHeader(position: Int) = sections.get(position) != null

    /**
     * Converts an adapter index into its matching base adapter index,
     * or -1 for a section header.
     */
    private fun toBaseIndex(position: Int): Int {
        if (isSectionHeader(position)) {
            return -1
        }

        var offsetCount = 0

        for (i in 0 until sections.size()) {
            // Walks headers in ascending key order and stops at the first one past this position,
            // so offsetCount is minus the number of headers at or before it.
            if (sections[sections.keyAt(i)].position <= position) {
                offsetCount--
            } else {
                break
            }
        }

        // Subtract one for the adapter's search header
        return position + offsetCount - 1
    }

    /**
     * Updates and stores a list of sections
     */
    fun setSections(sections: Array<Section>, uppercase: Boolean = true) {
        uppercaseSections = uppercase
        // Old headers are dropped before the new ones are placed, so sections are replaced, not
        // merged.
        this.sections.clear()
        Arrays.sort(sections, SectionComparator)

        for (i in 0 until sections.size) {
            val section = sections[i]

            // The index in the adapter is offset by one for every section header added before it
            section.position = section.startIndex + i

            this.sections.append(section.position, section)
        }

        notifyDataSetChanged()
    }

    /**
     * Shows and selects the search field
     */
    fun showKeyboard() {
        searchField?.let {
            // requestFocus is skipped for a field that cannot take focus, and then no keyboard is
            // requested.
            if (it.isFocusable) {
                it.requestFocus()
                val keyboardService = it.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboardService.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    override fun getItemCount() =
        if (hasResults) {
            // One extra row for the search field at position 0 and one for the trailing spacer.
            mBaseAdapter.itemCount + sections.size() + 2
        } else {
            // With no results neither the sections nor the spacer are counted, so only position 0
            // is reachable.
            1 // Only the search field
        }


    override fun getItemId(position: Int) = if (isSectionHeader(position)) {
        // Header ids count down from Int.MAX_VALUE by section order, so they stay apart from base
        // ids as long as those stay below that range.
        Int.MAX_VALUE.toLong() - sections.indexOfKey(position)
    } else {
        mBaseAdapter.getItemId(toBaseIndex(position))
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return SEARCH_ITEM
        } else if (isSectionHeader(position)) {
            return SECTION_ITEM
        } else if (position == mBaseAdapter.itemCount + sections.size() + 1) {
            return SPACER_ITEM
        }

        // Base view types are shifted up by RESULT_ITEM so they never collide with the search,
        // spacer or section types; onCreateViewHolder subtracts the same one before delegating.
        return RESULT_ITEM + mBaseAdapter.getItemViewType(toBaseIndex(position))
    }


    /**
     * Binds a section header, or delegates a result row to the base adapter
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder type is checked as well as the position, so a holder of the wrong kind is
        // left unbound.
        if (isSectionHeader(position) && holder is SectionViewHolder) {
            // Populate header
            val section = sections.get(position)
            holder.titleView.text = section.title
            holder.titleView.isAllCaps = uppercaseSections
        } else if (holder is RouteListAdapter.RouteViewHolder) {
            mBaseAdapter.onBindViewHolder(holder, toBaseIndex(position))

            // Hide the divider if the next row is a header
            if (position < itemCount - 1 && getItemViewType(position + 1) == SECTION_ITEM) {
                holder.divider.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            SEARCH_ITEM -> {
                val inflater = parent.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val searchBarView = inflater.inflate(R.layout.item_route_search, parent, false)
                SearchViewHolder(searchBarView)
            }
            SECTION_ITEM -> {
                val inflater = parent.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val headerView = inflater.inflate(headerLayoutRes, parent, false)
                SectionViewHolder(headerView, headerTextResId)
            }
            SPACER_ITEM -> {
                val spacerView = View(parent.context)
                val density = parent.resources.displayMetrics.density
                // 74 dp converted to pixels, with 0.5 added so the toInt truncation rounds to
                // nearest. Example: density 2.0 gives 148 px.
                val height = (0.5f + (74 * density)).toInt()
                val layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    height
                )
                spacerView.layoutParams = layoutParams
                SpacerViewHolder(spacerView)

            }
            else -> mBaseAdapter.onCreateViewHolder(parent, viewType - RESULT_ITEM)
        }

    /** An empty ViewHolder that adds space below the last result */
    private class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // <editor-fold desc="Section specialization">
    /** Defines the name and location of a sublist */
    class Section(
        var startIndex: Int,
        val title: CharSequence
    ) {
        // Position of the header in the adapter, set by setSections
        var position: Int = 0
    }

    /** Compares two sections to find which appears earlier in the list */
    private object SectionComparator : Comparator<Section> {
        override fun compare(left: Section, right: Section) = when {
            // Sections with equal startIndex compare equal; both keep their own header, one row
            // apart.
            left.startIndex == right.startIndex -> 0
            left.startIndex < right.startIndex -> -1
            else -> 1
        }
    }

    /** Holds the title view of a section header */
    private class SectionViewHolder(
        view: View,
        @IdRes mTextResourceid: Int
    ) :
        RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(mTextResourceid)
    }
    // </editor-fold>


    // <editor-fold desc="Search field">
    /** Provides access to the search bar */
    private inner class SearchViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val searchQuery: AppCompatEditText = v.findViewById(R.id.search_query)
        val clearButton: FrameLayout = v.findViewById(R.id.clear_search)
        private val queryWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty()) {
                    clearButton.visibility = View.VISIBLE
                } else {
                    clearButton.visibility = View.GONE
                }
                // Fires on every edit, including the clear button's setText(null), which reports
                // an empty string.
                searchListener(s.toString())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) =
                Unit
        }

        init {
            // The most recently created search holder becomes the field that showKeyboard and
            // hideKeyboard act on.
            searchField = searchQuery
            searchQuery.addTextChangedListener(queryWatcher)

            clearButton.setOnClickListener {
                // Only clear when the query string is non-empty
                if (searchQuery.text?.isNotEmpty() == true) {
                    searchQuery.setText(null)

                    // Hide the keyboard after clearing
                    searchQuery.apply {
                        val keyboardService = context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        keyboardService.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }
        }
    }
    // </editor-fold>

    private companion object {
        const val SEARCH_ITEM = -2
        const val SPACER_ITEM = -1
        const val SECTION_ITEM = 0
        const val RESULT_ITEM = 1
    }
}
