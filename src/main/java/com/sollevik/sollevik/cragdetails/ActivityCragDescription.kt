package com.sollevik.sollevik.cragdetails

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import app.database.AppDatabase
import com.sollevik.sollevik.R
import com.sollevik.sollevik.topomaker.CragSyncService
import com.sollevik.sollevik.utilities.AppCompatActivityLokalised

/**
 * Shows a crag's description and history ("cragId", "cragName", "description", "history"). With
 * "editable" both can be edited; saving stores them on the crag, queues it for upload and returns
 * RESULT_OK.
 */
class ActivityCragDescription : AppCompatActivityLokalised() {
    private var cragId = 0
    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crag_description)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = intent.getStringExtra("cragName")
        }

        cragId = intent.getIntExtra("cragId", 0)
        editable = intent.getBooleanExtra("editable", false)

        findViewById<EditText>(R.id.description_text).apply {
            setText(intent.getStringExtra("description"))
            isEnabled = editable
        }
        findViewById<EditText>(R.id.history_text).apply {
            setText(intent.getStringExtra("history"))
            isEnabled = editable
        }
    }

    private fun save() {
        AppDatabase.crags.updateRow(cragId, mapOf(
            "Description" to findViewById<EditText>(R.id.description_text).text.toString(),
            "History" to findViewById<EditText>(R.id.history_text).text.toString(),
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
