/*
 * Runs a publishing flow for the crag whose id comes in the "cragId" intent extra, swapping
 * fragments in the coordinator container as PublishViewModel reports progress. On create it asks
 * the view model to load the crag and adds a loading fragment tagged "LOADING". A non-null publish
 * status replaces it with the publish form, and a true submitted value shows the success screen.
 * Error messages appear in an indefinite snackbar. The finishPending flag is shared by the status
 * and error observers, so the loading fragment is removed by tag only before any status has
 * arrived.
 */
package com.sollevik.sollevik.topomaker.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.crag.ViewIds
import app.publish.PublishLoadingFragment
import app.publish.PublishFragment
import app.publish.PublishSuccessFragment
import app.publish.PublishViewModel
import com.sollevik.sollevik.R
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised
import com.google.android.material.snackbar.Snackbar

class ActivityPublish : AppCompatActivityLokalised() {

    /**
     * Holds the shown snackbar so that a later null error message can dismiss it.
     */
    private var snackbar: Snackbar? = null

    private val viewModel: PublishViewModel by viewModels()

    // True while the initial "LOADING" fragment may still need to be removed
    private var finishPending = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On a RESULT_OK for request codes 1, 2 or 3, it shows the loading fragment again and
        // reloads the crag. If the load callback reports false, the activity finishes. "cragId"
        // defaults to -1 when the extra is absent.
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == 1 || requestCode == 2 || requestCode == 3)
        ) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.coordinator, PublishLoadingFragment::class.java, null)
                .commit()

            viewModel.loadCrag(intent.getIntExtra("cragId", -1), { loaded -> if (!loaded) finish() })

            setResult(Activity.RESULT_OK)
        }
    }

    override fun onBackPressed() {
        // Once submitted, back closes the activity with RESULT_OK instead of using the default
        // back handling.
        if (viewModel.submitted.value == true) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)

        // Observers are registered before loading starts, and observe(this) delivers values only
        // while the activity is at least started.
        observeViewModel()
        setupToolbar()

        viewModel.loadCrag(intent.getIntExtra("cragId", -1), { loaded -> if (!loaded) finish() })

        // This uses add with a tag rather than replace, so the error observer can find and remove
        // this exact fragment by "LOADING".
        supportFragmentManager.beginTransaction()
            .add(R.id.coordinator, PublishLoadingFragment::class.java, null, "LOADING")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The toolbar up arrow takes the same path as the back button, including the submitted
            // check.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun observeViewModel() {
        viewModel.publishStatus.observe(this) { status ->
            if (status != null) {
                // Clearing the flag stops a later error from trying to remove the loading
                // fragment, which this replace has already displaced.
                finishPending = false
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.animator.slide_enter_left,
                        R.animator.slide_exit_left,
                    )
                    .replace(R.id.coordinator, PublishFragment::class.java, null)
                    .commit()
            }
        }

        viewModel.errorMessage.observe(this) { errorMessage ->
            if (errorMessage != null) {
                val snackbar = Snackbar
                    .make(
                        findViewById<CoordinatorLayout>(ViewIds.coordinator),
                        errorMessage,
                        Snackbar.LENGTH_INDEFINITE
                    )
                snackbar.show()
                this.snackbar = snackbar
                // This runs only before any status arrives. It removes the loading fragment so the
                // error snackbar is not shown over an endless loading view.
                if (finishPending) {
                    supportFragmentManager.findFragmentByTag("LOADING")?.let {
                        supportFragmentManager.beginTransaction()
                            .remove(it)
                            .commit()
                    }
                    finishPending = false
                }
            } else {
                // A null error message dismisses the stored snackbar and forgets it.
                this.snackbar?.dismiss()
                this.snackbar = null
            }
        }

        viewModel.submitted.observe(this) { fulfilled ->
            if (fulfilled) {
                // A true submitted value replaces the shown fragment with the success screen,
                // using the same slide animation as the publish form.
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.animator.slide_enter_left,
                        R.animator.slide_exit_left,
                    )
                    .replace(R.id.coordinator, PublishSuccessFragment::class.java, null)
                    .commit()
            }
        }
    }
}
