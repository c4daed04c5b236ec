/*
 * Sends a crag's unsynced local records to the server one at a time, and reports progress and
 * results through notifications and local broadcasts. onHandleIntent marks the crag as syncing and
 * queues the crag with its unsynced sectors, topos, routes and topo items in retryQueue. startSync
 * then sends the head of that queue through ServerSync. Each save callback counts the save and
 * calls startSync again, so the queue drains through chained callbacks until an empty queue resets
 * the crag status. Failures go to handleSyncError, which gives up, starts a new sync, or schedules
 * a delayed retry, using companion maps that the service, timer threads and server callbacks all
 * share.
 */
package com.sollevik.sollevik.topomaker

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.database.AppDatabase
import app.sync.ServerSync
import com.sollevik.sollevik.MyApplication
import com.sollevik.sollevik.R
import com.sollevik.sollevik.cragdetails.ActivityCrag
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.Topo
import com.sollevik.sollevik.models.TopoItem
import com.sollevik.sollevik.topomaker.syncerror.ConnectionException
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException
import com.sollevik.sollevik.topomaker.syncerror.PermissionException
import com.sollevik.sollevik.topomaker.syncerror.ServerException
import rx.Subscription
import timber.log.Timber
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * IntentService handles each intent on its worker thread, one at a time, but the save chain keeps
 * running in ServerSync callbacks after onHandleIntent returns.
 */
class CragSyncService : IntentService("CragSyncService") {

    companion object {
        /**
         * Counts ServerExceptions in a row across all crags; any other error kind resets it to
         * zero.
         */
        private var serverErrorCount = 0
        /**
         * Holds the ServerSync subscription for the item each crag is sending now; each new item
         * replaces the entry, so cancelSync can only reach the latest one.
         */
        val subscriptions = mapOf<Int, Subscription>().toMutableMap()
        /**
         * A key is present only while a crag's sync runs, so isSyncing depends on it. The value
         * counts successful saves in this run: it is set to 0 at the start, raised by every
         * onSave, and removed at the end or on cancel.
         */
        val nextCounts = mapOf<Int, Int>().toMutableMap()
        /**
         * Keyed by the failing model object itself, so repeated not-found errors count together
         * only when the items are equal as map keys.
         */
        val notFoundRetries: MutableMap<Any, Int> = mapOf<Any, Int>().toMutableMap()

        fun isSyncing(cragId: Int): Boolean {
            return nextCounts.containsKey(cragId)
        }

        /**
         * The intent carries only cragId, so a sync started here always runs with fullSync false.
         */
        fun enqueueSync(cragId: Int) {
            val application = MyApplication.getInstance()
            val intent = Intent(application, CragSyncService::class.java).putExtra("cragId", cragId)
            application.startService(intent)
        }

        /**
         * Removing the nextCounts entry first makes isSyncing false, and it makes later onOffline
         * callbacks call handleUnsubscribe. The subscription is unsubscribed only if it is still
         * active.
         */
        fun cancelSync(cragId: Int) {
            nextCounts.remove(cragId)
            subscriptions[cragId]?.let {
                if (!it.isUnsubscribed) it.unsubscribe()
            }
        }
    }

    // Items of each crag that still have to be sent to the server
    val retryQueue: MutableMap<Int, MutableList<Any>> = mutableMapOf<Int, MutableList<Any>>()

    /**
     * Deletes the local row that matches the item's model type; objects of any other type are
     * ignored. It is used only after the server has kept reporting an item as not found.
     */
    private fun clearCachedItem(item: Any?) {
        when (item) {
            is Crag -> { AppDatabase.crags.deleteRow(item.id) }
            is TopoItem -> { AppDatabase.topoItems.deleteRow(item.id) }
            is Sector -> { AppDatabase.sectors.deleteRow(item.id) }
            is Topo -> { AppDatabase.topos.deleteRow(item.id) }
            is Route -> { AppDatabase.routes.deleteRow(item.id) }
        }
    }

    /**
     * Channels exist only on API 26 and later. The id must match the "CragSyncNotification" id
     * given to every builder here, and vibration and sound are turned off so repeated progress
     * updates stay quiet.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Crag sync"
            val descriptionText = "Crag sync progress notifications"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val id = "CragSyncNotification"
            val channel = NotificationChannel(id, name, importance).apply {
                description = descriptionText
                enableVibration(false)
                setSound(null,null)
            }

            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }
    }


    override fun onCreate() {
        Timber.d("onCreate")
        // The channel is created before onHandleIntent can post its first notification.
        createNotificationChannel()
        super.onCreate()
    }

    /**
     * Cancels the notification of every crag still marked as syncing, then forgets all sync state.
     * Callers therefore see no sync running after this.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        val notificationManager = NotificationManagerCompat.from(this)
        for (cragId in nextCounts.keys) {
            notificationManager.cancel(cragId)
        }
        nextCounts.clear()
        subscriptions.clear()
        super.onDestroy()
    }

    override fun onHandleIntent(intent: Intent?) {
        // A missing intent or extra gives crag id 0. If no crag is found, the method returns
        // before it changes any state.
        val cragId = intent?.getIntExtra("cragId", 0) ?: 0
        val crag = AppDatabase.crags.getCragById(cragId)
        crag ?: return
        // Resets the save count and marks the crag as syncing before any callback can read
        // nextCounts.
        nextCounts[cragId] = 0

        Timber.d("onHandleIntent. crag: %s", crag.name)
        // A non-full sync cancels its notification quietly on success and passes
        // showConnectionError false to ServerSync.
        val fullSync = intent?.getBooleanExtra("fullSync", false) ?: false

        val notificationManager = NotificationManagerCompat.from(this)
        // Every notification for a crag uses the crag id as its notification id, so progress,
        // result and error notices replace each other.
        notificationManager.notify(cragId, buildProgressNotification(crag, cragId).build())
        // Status 1 marks the crag as syncing; the null branch of startSync sets it back to 0.
        AppDatabase.crags.setStatus(cragId, 1)

        // The queue must be filled before startSync polls its first item.
        collectRetryItems(cragId)
        startSync(crag, fullSync)

        // Further items may still be sent from server callbacks after startSync returns.


    }

    /**
     * Extras do not make PendingIntents distinct, so using the crag id as request code keeps each
     * crag's stop action pointing at its own crag id.
     */
    private fun buildProgressNotification(crag: Crag, requestCode: Int): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(this, "CragSyncNotification")
        builder.setContentTitle(getString(R.string.syncing, crag.name))
        builder.setSmallIcon(R.drawable.ic_sync_black_24dp)

        builder.color = Color.WHITE
        builder.setOngoing(true)
        // Max 0 with indeterminate true shows a moving bar with no percentage.
        builder.setProgress(0, 0, true)

        val stopString = getString(R.string.stop)
        val stopIntent = Intent(this, SyncBroadcastReceiver::class.java)
        stopIntent.action = "STOP_SYNC"
        stopIntent.putExtra("cragId", crag.id)
        val stopPendingIntent = PendingIntent.getBroadcast(this, requestCode, stopIntent, 0)
        builder.addAction(0, stopString, stopPendingIntent)
        return builder
    }

    /**
     * The list order is the send order: crag, sectors, topos, routes, then topo items. An existing
     * crag always adds itself, so the list is empty only when the crag is gone.
     */
    private fun collectRetryItems(cragId: Int) {
        val list = mutableListOf<Any>()
        AppDatabase.crags.getCragById(cragId)?.let { list.add(it) }
        list.addAll(AppDatabase.sectors.loadUnsyncedSectors(cragId))
        list.addAll(AppDatabase.topos.getUnsyncedByCrag(cragId))
        list.addAll(AppDatabase.routes.getUnsyncedRoutesByCrag(cragId))
        list.addAll(AppDatabase.topoItems.getUnsyncedByCrag(cragId))
        if (list.isNotEmpty()) {
            retryQueue[cragId] = list
        }
    }

    /**
     * Removes and returns the head item. The crag's entry is dropped as soon as its list empties,
     * so retryQueue keys only crags with work left, and null means nothing remains.
     */
    private fun pollRetryItem(cragId: Int): Any? {
        val list = retryQueue[cragId] ?: return null
        if (list.isEmpty()) return null
        val item =  list.removeAt(0)
        if (list.isEmpty()) retryQueue.remove(cragId)
        return item
    }

    private fun scheduleRetry(attempt: Int, item: Any, cragId: Int) {
        // Only attempts 0 to 2 are scheduled: the delays are 10 s, 20 s and 60 s. handleSyncError
        // stops calling this once an item has had three retries.
        if (attempt !in 0..2) return
        // Wait longer after each failed attempt
        val seconds = when(attempt) {
            0 -> 10
            1 -> 20
            2 -> 60
            else -> 0
        }
        // Runs on a Timer thread after the handler returned. If the crag still has a queue, the
        // item is appended; either way a fresh sync is started for the crag, which reloads its
        // unsynced items.
        Timer().schedule(seconds * 1000L) {
            retryQueue[cragId]?.add(item)
            enqueueSync(cragId)
        }
    }

    private fun sendSyncComplete(cragId: Int) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("SYNC_BROADCAST").putExtra("cragId", cragId).putExtra("syncComplete", true))
    }

    /**
     * success is the fullSync flag, so only full syncs leave a tappable completion notice. The
     * completion broadcast needs at least one save in this run, so it must be called before
     * nextCounts is removed.
     */
    private fun showSyncResult(cragId: Int, name: String, success: Boolean) {
        Timber.d("crag %s synced", name)
        if (success) {
            val builder = NotificationCompat.Builder(this, "CragSyncNotification")
            builder.setContentTitle(getString(R.string.sync_complete, name))
            builder.setAutoCancel(true)
            builder.setOngoing(false)
            builder.setContentIntent(createContentIntent(cragId))
            builder.setSmallIcon(R.drawable.ic_sync_black_24dp)
            builder.color = Color.WHITE

            val result = builder.build()
            NotificationManagerCompat.from(this).notify(cragId, result)
        } else {
            NotificationManagerCompat.from(this).cancel(cragId)
        }

        if ((nextCounts[cragId] ?: 0) > 0) {
            Timber.d("send syncComplete")
            sendSyncComplete(cragId)
        }
    }

    /**
     * Reposts the progress notification with the stage text, and broadcasts how many items remain
     * while the queue exists. For example, five queued items leave 4 after the first poll, and the
     * last poll sends no SYNC_PROGRESS because the entry is already gone.
     */
    private fun showProgress(crag: Crag, title: String) {
        val notificationManager = NotificationManagerCompat.from(this)
        val builder = buildProgressNotification(crag, crag.id)
        builder.setContentText(title)

        val notification = builder.build()
        notificationManager.notify(crag.id, notification)

        retryQueue[crag.id]?.run {
            LocalBroadcastManager.getInstance(this@CragSyncService).sendBroadcast(Intent("SYNC_PROGRESS").putExtra("cragId", crag.id).putExtra("remainingUpdates", size))
        }

    }

    /**
     * The error notice replaces the progress notification, since both use the crag id. The message
     * is broadcast first, and then the error type decides whether to stop, resync or retry.
     */
    private fun handleSyncError(crag: Crag, message: String?, error: Throwable?) {
            val errorBuilder = NotificationCompat.Builder(this@CragSyncService, "CragSyncNotification")
            errorBuilder.setContentTitle(getString(R.string.error_syncing, crag.name))
            errorBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
            errorBuilder.setOngoing(false)
            errorBuilder.setAutoCancel(true)
            errorBuilder.setSmallIcon(R.drawable.ic_sync_black_24dp)
            errorBuilder.color = Color.TRANSPARENT
            errorBuilder.setContentIntent(createContentIntent(crag.id))

            val errorNotification = errorBuilder.build()
            NotificationManagerCompat.from(this).notify(crag.id, errorNotification)

            LocalBroadcastManager.getInstance(this@CragSyncService).sendBroadcast(Intent("SYNC_BROADCAST").putExtra("cragId", crag.id).putExtra("syncError", message ?: ""))

            // The first three ServerExceptions in a row each add one and start a new sync; at the
            // fourth, the count is already 3, so the sync is cancelled and the count reset.
            if (error is ServerException && serverErrorCount >= 3) {
                cancelSync(crag.id)
                retryQueue[crag.id]?.clear()
                serverErrorCount = 0
            } else if (error is ServerException) {
                serverErrorCount += 1
                // The failed item goes back to the end of the queue if one exists; either way a
                // new sync reloads all items of the crag from the database.
                retryQueue[crag.id]?.add(error.item)
                enqueueSync(crag.id)
            } else if (error is ConnectionException) {
                // A connection error stops the sync and empties the queue with no retry.
                cancelSync(crag.id)
                retryQueue[crag.id]?.clear()
                serverErrorCount = 0
            } else if (error is PermissionException) {
                // A permission error shows a modal but leaves the queue and subscription as they
                // are.
                LocalBroadcastManager.getInstance(this@CragSyncService).sendBroadcast(
                        Intent("SHOW_ERROR_MODAL")
                                .putExtra("cragId", crag.id)
                                .putExtra("syncError", error::class.java.name)
                )
                serverErrorCount = 0
            } else if(error is NotFoundException) {
                serverErrorCount = 0
                val item = error.item
                val retries = notFoundRetries[item] ?: 0

                // After retries of 10 s, 20 s and 60 s, the next not-found error for the item
                // drops its local row and forgets its retry count.
                if (retries >= 3) {
                    LocalBroadcastManager.getInstance(this@CragSyncService).sendBroadcast(
                        Intent("SHOW_ERROR_MODAL")
                            .putExtra("cragId", crag.id)
                            .putExtra("syncError", error::class.java.name)
                            .putExtra("itemClass", item::class.java.name)
                    )
                    clearCachedItem(item)
                    notFoundRetries.remove(item)
                    // Completion is broadcast only when nothing is left to send for the crag.
                    if (!retryQueue.containsKey(crag.id) || retryQueue[crag.id]?.size == 0) {
                        sendSyncComplete(crag.id)
                    }
                } else {
                    notFoundRetries[item] = retries + 1
                    scheduleRetry(retries, item, crag.id)
                }
            } else {
                serverErrorCount = 0
            }

    }
    /**
     * Called from onOffline only after the sync has been cancelled. It removes the notification
     * and tells listeners the sync is over.
     */
    private fun handleUnsubscribe(cragId: Int) {
        Timber.d("onUnsubscribe")
        NotificationManagerCompat.from(this).cancel(cragId)
        sendSyncComplete(cragId)
    }

    /**
     * Each branch posts the item's stage, sends it, and stores the subscription. onSave counts the
     * save and recurses for the next item, onCompleted shows the result, and onOffline tears down
     * only a cancelled sync.
     */
    private fun startSync(crag: Crag, fullSync: Boolean) {
        val cragId = crag.id
        val item = pollRetryItem(cragId)
        when (item) {
            is Crag -> {
                showProgress(crag, "Crag")
                subscriptions[cragId] = ServerSync.saveCrag(item,
                        onSave = { next ->
                            nextCounts[crag.id] = (nextCounts[crag.id] ?: 0) + 1
                            Timber.d("onNext crag")
                            startSync(crag, fullSync)
                        },
                        onCompleted = {
                            showSyncResult(crag.id, crag.name, fullSync)
                        },
                        onError = { message, error -> handleSyncError(crag, message, error) },
                        onOffline = {
                            if (nextCounts[crag.id] == null) handleUnsubscribe(cragId)
                        },
                        showConnectionError = fullSync)
            }
            is Sector -> {
                showProgress(crag, "Sectors")
                subscriptions[cragId] = ServerSync.saveSector(
                        item, onSave = {
                    nextCounts[crag.id] = (nextCounts[crag.id] ?: 0) + 1
                    Timber.d("onNext sector")
                    startSync(crag, fullSync)
                }, onCompleted = {
                    showSyncResult(crag.id, crag.name, fullSync)
                }, onError = { message, error ->
                    handleSyncError(crag, message, error)
                }, onOffline = {
                    if (nextCounts[crag.id] == null) handleUnsubscribe(cragId)
                },
                        showConnectionError = fullSync
                )
            }
            is Topo -> {
                showProgress(crag, "Topo images")
                subscriptions[cragId] = ServerSync.saveTopo(
                        item, onSave = {
                    nextCounts[crag.id] = (nextCounts[crag.id] ?: 0) + 1
                    Timber.d("onNext topo")
                    startSync(crag, fullSync)
                }, onCompleted = {
                    showSyncResult(crag.id, crag.name, fullSync)
                }, onError = { message, error ->
                    handleSyncError(crag, message, error)
                }, onOffline = {
                    if (nextCounts[crag.id] == null) handleUnsubscribe(cragId)
                },
                        showConnectionError = fullSync
                )
            }
            is Route -> {
                showProgress(crag, "Routes")
                subscriptions[cragId] = ServerSync.saveRoute(
                        item, onSave = {
                    nextCounts[crag.id] = (nextCounts[crag.id] ?: 0) + 1
                    Timber.d("onNext route")
                    startSync(crag, fullSync)
                }, onCompleted = {
                    showSyncResult(crag.id, crag.name, fullSync)
                }, onError = { message, error ->
                    handleSyncError(crag, message, error)
                }, onOffline = {
                    if (nextCounts[crag.id] == null) handleUnsubscribe(cragId)
                }
                        , showConnectionError = fullSync)
            }
            is TopoItem -> {
                showProgress(crag, "Lines")

                subscriptions[cragId] = ServerSync.saveTopoItem(
                        item, onSave = {
                    nextCounts[crag.id] = (nextCounts[crag.id] ?: 0) + 1
                    Timber.d("onNext topo item")
                    startSync(crag, fullSync)
                }, onCompleted = {
                    showSyncResult(crag.id, crag.name, fullSync)
                }, onError = { message, error ->
                    handleSyncError(crag, message, error)
                }, onOffline = {
                    if (nextCounts[crag.id] == null) handleUnsubscribe(cragId)
                }
                        , showConnectionError = fullSync
                )
            }
            // The queue is empty. showSyncResult runs before nextCounts is removed because it
            // reads the save count to decide on the completion broadcast.
            null -> {
                AppDatabase.crags.setStatus(cragId, 0)
                showSyncResult(crag.id, crag.name, fullSync)
                nextCounts.remove(cragId)
                subscriptions.remove(cragId)
            }
        }
    }


    private fun createContentIntent(cragId: Int): PendingIntent? {
        val intent = Intent(this, ActivityCrag::class.java)
        intent.putExtra("cragId", cragId)
        // CLEAR_TOP with SINGLE_TOP reuses an ActivityCrag already on top of the task instead of
        // stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        val stackBuilder = TaskStackBuilder.create(this)
        val resultPendingIntent: PendingIntent?

        stackBuilder.addNextIntent(intent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take
        // the newest cragId extra.
        resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        return resultPendingIntent
    }
}
