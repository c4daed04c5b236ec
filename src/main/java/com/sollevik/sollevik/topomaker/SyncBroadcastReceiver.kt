/*
 * Turns the STOP_SYNC broadcast into a cancel call on CragSyncService for the crag in its extras,
 * and ignores any other action.
 */
package com.sollevik.sollevik.topomaker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the Stop action of the sync notification and cancels the sync of its crag.
 */
class SyncBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "STOP_SYNC") {
            // A missing cragId extra passes 0.
            CragSyncService.cancelSync(intent.getIntExtra("cragId", 0))
        }
    }
}
