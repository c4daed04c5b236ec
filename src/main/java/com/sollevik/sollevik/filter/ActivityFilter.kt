/*
 * Shows the route filter switches through a data-bound RouteFilter view model and saves them when
 * the screen is left. onCreate loads the saved switches into the view model and mirrors its
 * filterEnabled LiveData into a local flag. Leaving by back or the toolbar Up arrow stores the
 * switches and returns RESULT_OK only while that flag is set.
 */
package com.sollevik.sollevik.filter

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import app.crag.ViewIds
import app.crag.core.filter.RouteFilter
import app.grade.AppPreferences
import app.ui.binding.RouteFilterBindingBase
import com.sollevik.sollevik.R
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

class ActivityFilter : AppCompatActivityLokalised() {

    private val viewModel: RouteFilter by viewModels()

    private lateinit var binding: RouteFilterBindingBase

    /**
     * The observer set up in onCreate overwrites this value whenever the view model's
     * filterEnabled emits.
     */
    fun setFilterEnabled(filterEnabled: Boolean) {
        this.filterEnabled = filterEnabled
    }

    private var filterEnabled = false

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        if (filterEnabled) {
            // The position of each value here is the stored order and must match what setFilters
            // expects from getSwitches; a switch whose LiveData is still null is saved as false.
            val switches = booleanArrayOf(
                    viewModel.boulder.value ?: false,
                    viewModel.sport.value ?: false,
                    viewModel.trad.value ?: false,
                    viewModel.dws.value ?: false,
                    viewModel.free.value ?: false,
                    viewModel.accommodation.value ?: false,
                    viewModel.shops.value ?: false,
                    viewModel.guides.value ?: false,
                    viewModel.gyms.value ?: false
            )

            AppPreferences.saveSwitches(this, switches)
            // When the flag is off, nothing is saved and no result is set, so the caller gets
            // RESULT_CANCELED.
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_filter)
        // Without a lifecycle owner, the layout's LiveData bindings would not refresh when
        // switches change.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        setupToolbar()
        viewModel.setFilters(AppPreferences.getSwitches(this))

        viewModel.filterEnabled.observe(this, Observer {
            this.filterEnabled = it
        })

        title = getString(R.string.filters)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow goes through the same path as back, so it saves the switches too.
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
