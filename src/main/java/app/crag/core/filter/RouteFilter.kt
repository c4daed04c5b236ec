/*
 * Keeps one LiveData flag per map filter switch and a derived flag that is true while any of them
 * is on. setFilters loads saved states by position, and filterEnabled follows every change.
 */
package app.crag.core.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The map filter's nine switches, bound two-way to activity_filter: crag types (boulder, sport,
 * trad, dws, free) and services (accommodation, shops, guides, gyms), in the order the filter
 * switches are saved in.
 */
class RouteFilter : ViewModel() {

    val boulder = MutableLiveData(false)
    val sport = MutableLiveData(false)
    val trad = MutableLiveData(false)
    val dws = MutableLiveData(false)
    val free = MutableLiveData(false)
    val accommodation = MutableLiveData(false)
    val shops = MutableLiveData(false)
    val guides = MutableLiveData(false)
    val gyms = MutableLiveData(false)

    /**
     * Index order for setFilters: 0 is boulder, 8 is gyms.
     */
    private val switches = listOf(boulder, sport, trad, dws, free, accommodation, shops, guides, gyms)

    /**
     * True while at least one switch is on; a filter with every switch off would show nothing.
     */
    val filterEnabled: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Any switch change rechecks all nine; turning sport on while the rest are off makes it
        // true.
        switches.forEach { switch -> addSource(switch) { value = switches.any { it.value == true } } }
    }

    fun setFilters(filters: BooleanArray) {
        // filters needs at least nine entries; any past the ninth are ignored.
        switches.forEachIndexed { index, switch -> switch.value = filters[index] }
    }
}
