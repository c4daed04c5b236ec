package com.sollevik.sollevik.cragmaintainer

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import app.climber.addmember.AddTeamFragment
import app.climber.addmember.CragMaintainerViewModel
import app.climber.addmember.SelectTeamFragment
import app.climber.addmember.TeamService
import app.database.AppDatabase
import com.google.android.material.snackbar.Snackbar
import com.sollevik.sollevik.R
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Picks or creates the team that maintains a crag ("cragId", "cragName", "teamId"). A crag that
 * already has a team opens that team; otherwise the climber's teams are listed first. Saving the
 * team (and its invitations, and the maintainership of a new team), or giving the crag back,
 * returns RESULT_OK.
 */
class ActivityCragMaintainer : AppCompatActivityLokalised() {

    private val viewModel: CragMaintainerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crag_maintainer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val teamId = intent.getIntExtra("teamId", 0)
        // A team that already maintains the crag is edited; a newly chosen one must take over the
        // maintainership when it is saved.
        viewModel.editable = teamId > 0
        viewModel.initCrag(intent.getIntExtra("cragId", 0), intent.getStringExtra("cragName") ?: "", true)
        viewModel.loadTeams()

        viewModel.canSave.observe(this) { invalidateOptionsMenu() }
        viewModel.status.observe(this) { status ->
            status?.let { Snackbar.make(findViewById<View>(R.id.content), it, Snackbar.LENGTH_SHORT).show() }
        }

        if (savedInstanceState == null) {
            if (teamId > 0 || viewModel.teams.isEmpty()) {
                viewModel.invitationRequired = true
                viewModel.setTeamId(teamId)
                supportFragmentManager.beginTransaction()
                    .add(R.id.content, AddTeamFragment())
                    .commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .add(R.id.content, SelectTeamFragment())
                    .commit()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_form, menu)
        // The team that maintains the crag may give it back
        menu.add(Menu.NONE, R.id.action_revoke_maintainership, Menu.NONE, R.string.revoke_maintainership).isVisible = viewModel.editable
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_done).isEnabled = viewModel.canSave.value == true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_done -> {
                viewModel.saveTeam { saved ->
                    if (saved) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
                true
            }
            R.id.action_revoke_maintainership -> {
                TeamService.revokeMaintainership(AppDatabase.crags.findServerIdById(intent.getIntExtra("cragId", 0)) ?: 0,
                    intent.getIntExtra("teamId", 0), {
                        setResult(RESULT_OK)
                        finish()
                    }, { message -> Snackbar.make(findViewById<View>(R.id.content), message, Snackbar.LENGTH_SHORT).show() })
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
}
