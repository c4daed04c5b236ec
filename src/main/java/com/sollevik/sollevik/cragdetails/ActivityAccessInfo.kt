package com.sollevik.sollevik.cragdetails

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.access.status.AccessStatusAdapter
import app.access.status.AccessStatusList
import app.access.status.AccessStatusNames
import app.database.AppDatabase
import com.sollevik.sollevik.R
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Shows a crag's access status and access info ("cragId", "accessStatus", "accessInfo"). With
 * "editable" the status is picked from AccessStatusList and the text edited; saving stores both on
 * the crag, queues it for upload and returns RESULT_OK.
 */
class ActivityAccessInfo : AppCompatActivityLokalised() {
    private var cragId = 0
    private var editable = false
    private var accessStatus: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.access)
        }

        cragId = intent.getIntExtra("cragId", 0)
        editable = intent.getBooleanExtra("editable", false)
        accessStatus = intent.getStringExtra("accessStatus")

        findViewById<EditText>(R.id.access_info_edit).apply {
            setText(intent.getStringExtra("accessInfo"))
            isEnabled = editable
            if (!editable && text.isNullOrBlank()) setText(R.string.no_access_info)
        }
        showStatus()
        if (editable) {
            findViewById<View>(R.id.access_status_group).setOnClickListener { pickStatus() }
        }
    }

    private fun showStatus() {
        // The stored key is one of AccessStatusNames; its row in AccessStatusList has the same index.
        val index = AccessStatusNames.NAMES.indexOf(accessStatus).takeIf { it >= 0 } ?: 0
        findViewById<TextView>(R.id.access_status_title).text =
            AccessStatusNames.NAMES[index].replaceFirstChar { it.uppercaseChar() }
        findViewById<TextView>(R.id.access_subtitle).text = AccessStatusList.STATUSES[index].second
    }

    private fun pickStatus() {
        AlertDialog.Builder(this)
            .setTitle(R.string.access_status)
            .setAdapter(AccessStatusAdapter(this, R.layout.dialog_item)) { _, which ->
                accessStatus = AccessStatusNames.NAMES[which]
                showStatus()
            }
            .show()
    }

    private fun save() {
        val accessInfo = findViewById<EditText>(R.id.access_info_edit).text.toString()
        AppDatabase.crags.updateRow(cragId, mapOf(
            "AccessInfo" to accessInfo,
            "AccessStatus" to accessStatus,
            "SyncRequired" to "1"))
        CragSyncService.enqueueSync(cragId)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (editable) {
            menuInflater.inflate(R.menu.crag_text_edit, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.save -> {
                save()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
