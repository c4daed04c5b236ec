/*
 * Downloads a crag's photos and a Mapbox offline map so the crag can be used offline, and deletes
 * that data again on request. onStartCommand handles cancel and delete at once, but posts a
 * download request to ServiceHandler on a background thread. That handler saves missing photos
 * through Retrofit and RxJava, then calls startMapDownload, whose RegionCallback tracks the tile
 * download and ends in markDownloadComplete. The maps regions, subscriptions, mapProgress and
 * photoProgress, all keyed by crag id, are shared by these paths. A crag in regions or
 * subscriptions still has work running, and the service stops once both are empty; progress goes
 * to one notification with id 1 and to local broadcasts.
 */
package com.sollevik.sollevik.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.database.ApiClient
import app.database.AppDatabase
import app.grade.RxSchedulers
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.MapMarker
import com.sollevik.sollevik.models.Photo
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.telvirix.ActivityTelviRix
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.mapbox.mapboxsdk.offline.OfflineRegionError
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import kotlin.jvm.internal.Ref
import timber.log.Timber
import java.io.File
import java.io.IOException

class CragOfflineService : Service() {

    /**
     * Set in onCreate; its looper belongs to the worker HandlerThread, so handleMessage runs off
     * the main thread.
     */
    private var handler: ServiceHandler? = null
    /**
     * Built once in onCreate and reused for every progress update; setProgress changes it before
     * each notify with id 1.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder
    /**
     * Mapbox regions being downloaded, by crag id. Filled in RegionCallback.onCreate and removed
     * on completion or delete; onStatusChanged ignores updates for a crag no longer here.
     */
    private val regions: MutableMap<Int, OfflineRegion> = mutableMapOf()
    /**
     * Photo-download subscription per crag, present only while photos are being fetched; removed
     * on completion or error, and unsubscribed on delete.
     */
    private val subscriptions: MutableMap<Int, Subscription> = mutableMapOf()
    /**
     * Map and photo progress per crag, each 0 to 100; both start at 0 when a download is
     * requested.
     */
    private val mapProgress: MutableMap<Int, Int> = mutableMapOf()
    private val photoProgress: MutableMap<Int, Int> = mutableMapOf()

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; the id must match the one passed to
        // NotificationCompat.Builder in createNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("CragOfflineNotification", "Crag download", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Crag download progress notifications"
            // Vibration and sound are off because the notification is posted again on every
            // progress step.
            channel.enableVibration(false)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * Order: stop and forget the map region, then the photo work and files, then tell listeners
     * with a DeleteSuccess broadcast carrying the crag id.
     */
    private fun deleteCrag(cragId: Int) {
        deleteOfflineRegions(cragId.toString())
        removeCragData(cragId)
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(Intent("DeleteSuccess").putExtra("cragId", cragId))
    }

    private fun removeCragData(cragId: Int) {
        // Unsubscribing stops the pending RxJava downloads before their folder is deleted, so no
        // further saveImage calls start for this crag.
        subscriptions[cragId]?.apply {
            if (!isUnsubscribed)
                unsubscribe()
        }
        subscriptions.remove(cragId)
        photoProgress.remove(cragId)
        // Same folder saveImage writes to for a positive crag id, for example files/photos/7 for
        // crag 7.
        val dirFiles = File("${filesDir}/photos", "$cragId")
        if (dirFiles.exists())
            deleteRecursively(dirFiles)
    }

    private fun deleteRecursively(file: File) {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory) file.listFiles().forEach { deleteRecursively(it) }
        Timber.d("delete file: %s", file.absolutePath)
        file.delete()
    }

    private fun deleteOfflineRegions(cragId: String) {
        // Removing the region from the map first makes the still-registered observer's
        // onStatusChanged return early for this crag.
        val region = regions.remove(cragId.toInt())
        mapProgress.remove(cragId.toInt())
        // Stop the region download
        region?.setDownloadState(OfflineRegion.STATE_INACTIVE)

        // Regions stored by Mapbox outlive the service, so every stored region is listed and
        // matched by its metadata rather than by the in-memory map.
        OfflineManager.getInstance(this).listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<out OfflineRegion>) {
                Timber.d("offlineRegions: %s", offlineRegions.size)
                offlineRegions.forEach {
                    try {
                        val jsonObject = JSONObject(String(it.metadata, charset = Charsets.UTF_8))
                        // encodeMetadata stores the id as a string, so this equality with the
                        // string cragId holds; a region whose metadata is not valid JSON is logged
                        // and skipped.
                        if (jsonObject.get("cragId") == cragId) {
                            it.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                                override fun onDelete() {
                                    Timber.d("Crag $cragId region deleted")
                                }

                                override fun onError(error: String) {
                                    Timber.e(error)
                                    Toast.makeText(this@CragOfflineService, error, Toast.LENGTH_LONG).show()
                                }
                            })
                        }
                    } catch (e: JSONException) {
                        Timber.e(e, "deleteRegion. JSONException")
                    }
                }
            }

            override fun onError(error: String) {
                Timber.e("deleteRegion. Could not list regions, error: %s", error)
            }
        })
    }

    private fun startMapDownload(cragId: Int) {

        // Shared by RegionCallback and its observer so only the first error or tile-limit event
        // finishes the crag; later ones see it set.
        val canceled = Ref.BooleanRef()
        canceled.element = false

        Timber.d("Download map region for crag: $cragId")
        // Set up the OfflineManager
        val offlineManager = OfflineManager.getInstance(this)

        // Create a bounding box for the offline region

        val latLngBounds = computeBounds(
                AppDatabase.sectors.loadSectorsByCrag(cragId),
                AppDatabase.markers.getMarkersByCrag(cragId)) ?: run {
            // No usable positions means no map to fetch, so the crag is finished with photos only.
            markDownloadComplete(cragId)
            return
        }

        // Define the offline region
        val definition = OfflineTilePyramidRegionDefinition(
                "mapbox://styles/example-account/example-style",
                latLngBounds,
                14.0,
                16.0,
                resources.displayMetrics.density)

        // The metadata tags the region with the crag id so deleteOfflineRegions can find it later;
        // progress continues in RegionCallback.
        offlineManager.createOfflineRegion(definition, encodeMetadata(cragId), RegionCallback(this, cragId, canceled))

    }

    override fun onCreate() {
        Timber.d("onCreate")

        // start notification channel
        createNotificationChannel()

        notificationBuilder = createNotification()

        // create thread to execute work in background
        val workerThread = HandlerThread("CragOfflineServiceHandler", Process.THREAD_PRIORITY_BACKGROUND)
        workerThread.start()

        // get Looper from the HandlerThread and use in Handler
        workerThread.looper
        val serviceLooper = workerThread.looper
        // Messages on one looper are handled one at a time in the order posted, so download
        // requests start in the order received.
        handler = ServiceHandler(serviceLooper)
        super.onCreate()
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Same id 1 used by startForeground and the progress updates.
        NotificationManagerCompat.from(this).cancel(1)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A missing extra gives cragId 0. A null intent, as after a sticky restart, yields 0 and
        // both flags false, so it takes the download branch and the handler's crag lookup decides.
        val cragId = intent?.getIntExtra("cragId", 0) ?: 0
        val cancel = intent?.getBooleanExtra("cancel", false) ?: false
        val delete = intent?.getBooleanExtra("delete", false) ?: false

        Timber.d("startCommand [startId: $startId, cragId: $cragId]")

        when {
            cancel -> {
                // The union covers crags still fetching photos and crags downloading maps; each is
                // deleted and written back with Offline "0".
                val cragsIds = subscriptions.keys.union(regions.keys)
                for (id in cragsIds) {
                    deleteCrag(id)
                    AppDatabase.crags.updateRow(id, mapOf("Offline" to "0"))
                }
                NotificationManagerCompat.from(this).cancel(1)
                stopSelf(startId)
            }
            delete -> {
                deleteCrag(cragId)
                // Besides Offline "0", the delete path also writes DataLevel "1".
                AppDatabase.crags.updateRow(cragId, mapOf("Offline" to "0", "DataLevel" to "1"))
                stopSelf(startId)
            }
            else -> {
                // Setting both to 0 also adds the crag as a key, which changes the divisor
                // getProgressPercentFor and computeTotalProgress use for every crag.
                mapProgress[cragId] = 0
                photoProgress[cragId] = 0
                // start download in foreground
                startForeground(1, notificationBuilder.build())

                // For each start request, send a message to start a job and deliver the
                // start ID so we know which request we're stopping when we finish the job
                handler?.obtainMessage()?.also { msg ->
                    msg.arg1 = startId
                    // arg1 carries the start id for stopSelf and arg2 the crag id; both are read
                    // back in handleMessage.
                    msg.arg2 = cragId
                    handler?.sendMessage(msg)
                }
            }
        }

        // If we get killed, after returning from here, restart
        return START_STICKY
    }

    /**
     * Called on success and also after a map error, a tile-limit event or missing bounds, so in
     * all these cases it writes Offline "1" and broadcasts DownloadSuccess.
     */
    private fun markDownloadComplete(cragId: Int) {
        Timber.d("all done!")
        regions.remove(cragId)
        AppDatabase.crags.updateRow(cragId, mapOf("Offline" to "1"))
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(Intent("DownloadSuccess").putExtra("cragId", cragId))
        // The service stops only when no crag has photo work or a map region left; mapProgress
        // entries are not removed here.
        if (subscriptions.isEmpty() && regions.isEmpty()) {
            NotificationManagerCompat.from(this).cancel(1)
            stopSelf()
        }
    }

    /**
     * Each half is this crag's value divided by the number of tracked crags and then by 2, or 50
     * when missing. One crag at map 60 and photos 100 gives 30 + 50 = 80; with two crags tracked
     * the same values give 15 + 25 = 40.
     */
    private fun getProgressPercentFor(cragId: Int): Int {
        val pMap = (mapProgress[cragId]?.let { it.toFloat() / mapProgress.size / 2 } ?: 50F).toInt()
        val pPhotos = (photoProgress[cragId]?.let { it.toFloat() / photoProgress.size / 2 } ?: 50F).toInt()
        return pMap + pPhotos
    }

    /**
     * Average map progress plus average photo progress, giving 0 to 200 to match setProgress(200,
     * ...); an empty map counts as 100. Example: map values 40 and 80 with photo values 100 and 50
     * give 60 + 75 = 135.
     */
    private fun computeTotalProgress(): Int {
        val pMap = (if (mapProgress.values.isEmpty()) 100F else mapProgress.values.sum().toFloat() / mapProgress.size).toInt()
        val pPhotos = (if (photoProgress.values.isEmpty()) 100F else photoProgress.values.sum().toFloat() / photoProgress.size).toInt()
        return pMap + pPhotos
    }

    private fun fileNameFromUrl(url: String): String {
        // The name is everything after the last "/": "a/b/c.jpg" gives "c.jpg".
        val startIndex = url.lastIndexOf("/") + 1
        return url.substring(startIndex)
    }

    private fun createNotification(): NotificationCompat.Builder {
        val notifyIntent = Intent(this, ActivityTelviRix::class.java)

        // Tapping the notification opens ActivityTelviRix with its parent stack.
        val notifyPendingIntent = TaskStackBuilder.create(this).run {
            addNextIntentWithParentStack(notifyIntent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val cancelIntent = Intent(this, CragOfflineService::class.java)
                .putExtra("cancel", true)
        // The Cancel action delivers an intent with cancel true to onStartCommand, which deletes
        // every crag in progress.
        val cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        return NotificationCompat.Builder(this, "CragOfflineNotification").apply {
            setContentTitle(getString(R.string.downloading_offline_topos))
            setSmallIcon(R.drawable.ic_sync_black_24dp)
            setContentIntent(notifyPendingIntent)
            setOngoing(true)
            addAction(0, getString(R.string.cancel), cancelPendingIntent)
        }
    }


    private fun saveImage(cragId: Int, body: ResponseBody, photo: Photo) {

        // Nothing is written when hugeUrl is null.
        val hugeUrl = photo.hugeUrl ?: return

        // Crag ids of 0 or less go to a "climber" folder instead of a per-crag one.
        val path = File(
                filesDir,
                "photos/${cragId.takeIf { it > 0 } ?: "climber"}"
        )

        if (!path.exists()) {
            path.mkdirs()
        }

        // Example: crag 7 with a topo photo whose url ends in /x/abc.jpg is saved as
        // photos/7/TOPO_abc.jpg and reached through the FileProvider authority.
        val uri = FileProvider.getUriForFile(
                this,
                "com.sollevik.sollevik.fileprovider",
                File(path, "${if (photo.topoPhoto) "TOPO_" else ""}${fileNameFromUrl(hugeUrl)}")
        )

        // The response stream is copied to the content uri. Only when the output stream opens is
        // the uri recorded in the ContentUri column of the topos or photos table, chosen by
        // topoPhoto.
        body.byteStream().use { input ->
            contentResolver.openOutputStream(uri)?.use { output ->
                input.copyTo(output)
                output.close()
                val values = mutableMapOf<String, String>()
                values["ContentUri"] = uri.toString()
                when (photo.topoPhoto) {
                    true -> AppDatabase.topos.updateRow(photo.id, values)
                    false -> AppDatabase.photos.updateRow(photo.id, values)
                }
                Timber.d("saved image: $uri")
            }
            input.close()
        }
    }

    /**
     * Bounding box of all sector start and end positions and marker positions, or null when there
     * are none.
     */
    private fun computeBounds(sectors: List<Sector>, mapMarkers: List<MapMarker>): LatLngBounds? {
        val positions = mutableListOf<LatLng>()
        for (sector in sectors) {
            if (sector.hasPosition()) positions.add(sector.getMapBoxPosition())
            if (sector.hasEndPosition()) positions.add(sector.getMapBoxEndPosition())
        }
        for (pin in mapMarkers) {
            if (pin.hasPosition()) positions.add(pin.mapBoxLatLng)
        }
        var minLat = 0.0
        var maxLat = 0.0
        var minLng = 0.0
        var maxLng = 0.0
        for (i in positions.indices) {
            val lat = positions[i].latitude
            val lng = positions[i].longitude
            // The first position seeds all four limits and later ones widen them. Example: (59.1,
            // 10.2) then (59.3, 10.0) give latitudes 59.1 to 59.3 and longitudes 10.0 to 10.2.
            if (i == 0) {
                minLat = lat
                maxLat = minLat
                minLng = lng
                maxLng = minLng
            } else {
                if (lat > maxLat) maxLat = lat else if (lat < minLat) minLat = lat
                if (lng > maxLng) maxLng = lng else if (lng < minLng) minLng = lng
            }
        }
        // If all four limits are still zero, as with an empty list, this returns null and
        // startMapDownload skips the map.
        return if (maxLat == 0.0 && maxLng == 0.0 && minLat == 0.0 && minLng == 0.0) null else LatLngBounds.Builder()
                .include(LatLng(maxLat, maxLng))
                .include(LatLng(minLat, minLng))
                .build()
    }

    /**
     * The id is stored as a JSON string, which deleteOfflineRegions compares against; on failure
     * the region gets an empty metadata array.
     */
    fun encodeMetadata(cragId: Int): ByteArray {
        return try {
            // Build our metadata object
            val metadata = JSONObject()
            metadata.put("cragId", cragId.toString())

            // Convert the metadata object to a UTF8 byte[]
            val json: String = metadata.toString()
            json.toByteArray()
        } catch (exception: Exception) {
            Timber.e("Failed to encode metadata: %s", exception.message)
            ByteArray(0)
        }
    }

    /**
     * Runs one download request on the worker looper: it checks the crag exists, writes Offline
     * "2", fetches missing photos, then hands over to startMapDownload.
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            val startId = msg.arg1
            val cragId = msg.arg2
            // A crag id not in the database ends this start id without any work.
            if (AppDatabase.crags.getCragById(cragId) == null) {
                stopSelf(startId)
                return
            }

            Timber.d("handleMessage [crag: $cragId]")

            AppDatabase.crags.updateRow(cragId, mapOf("Offline" to "2"))

            // 1. Download photos

            val photos: List<Photo> = run {
                // Topos and ordinary photos together; those that already have a contentUri are
                // skipped.
                AppDatabase.topos.getPhotosByCrag(cragId).plus(AppDatabase.photos.getPhotosByCrag(cragId))
            }.filter { it.contentUri == null }

            if (photos.isNotEmpty()) {
                var photosDownloaded = 0
                val nm = NotificationManagerCompat.from(this@CragOfflineService)
                // flatMap downloads up to 3 photos at a time. The result selector saves each body
                // and passes the Photo on, and a null body becomes an IOException that reaches the
                // error handler.
                subscriptions[cragId] = Observable
                        .from(photos)
                        .flatMap(Func1<Photo, Observable<Response<ResponseBody>>> { photo ->
                            // download file for photo
                            return@Func1 ApiClient.getDefaultService().downloadFile(photo.hugeUrl)
                        }, Func2 { photo: Photo, bodyResponse: Response<ResponseBody> ->
                            val body = bodyResponse.body()
                            if (body != null)
                                saveImage(cragId, body, photo)
                            else
                                throw IOException()
                            return@Func2 photo
                        }, 3)
                        .compose(RxSchedulers.applySingleSchedulers())
                        .subscribe(
                                Action1 { photo ->
                                    Timber.d("onNext photo [${photo.hugeUrl}]")
                                    // Example: after 3 of 4 photos, photoProgress is 75.
                                    photosDownloaded++
                                    photoProgress[cragId] = ((photosDownloaded.toFloat() / photos.size) * 100).toInt()
                                    notificationBuilder.setProgress(2 * 100, computeTotalProgress(), false)
                                    nm.notify(1, notificationBuilder.build())
                                    LocalBroadcastManager
                                            .getInstance(this@CragOfflineService)
                                            .sendBroadcast(Intent("DownloadProgress")
                                                    .putExtra("cragId", cragId)
                                                    .putExtra("progress", getProgressPercentFor(cragId)))
                                },
                                Action1 { t ->
                                    Timber.e(t, "Image download error")
                                    // Any single failure abandons the crag: it writes Offline "0",
                                    // drops the crag's photo state, broadcasts DownloadError and
                                    // stops this start id. Files already saved are kept.
                                    Toast.makeText(this@CragOfflineService, t.message
                                            ?: getString(R.string.error_downloading_topo_image), Toast.LENGTH_LONG).show()
                                    AppDatabase.crags.updateRow(cragId, mapOf("Offline" to "0"))
                                    subscriptions.remove(cragId)
                                    photoProgress.remove(cragId)
                                    LocalBroadcastManager
                                            .getInstance(this@CragOfflineService)
                                            .sendBroadcast(Intent("DownloadError").putExtra("cragId", cragId))
                                    stopSelf(startId)
                                },
                                Action0 {
                                    Timber.d("Images downloaded!")
                                    // The subscription is removed before the map step so
                                    // markDownloadComplete can see that this crag has no photo
                                    // work left.
                                    subscriptions.remove(cragId)
                                    startMapDownload(cragId)
                                }
                        )
            } else {
                // Nothing to fetch counts as full photo progress.
                photoProgress[cragId] = 100
                startMapDownload(cragId)
            }
        }
    }


    /**
     * Receives the created offline region and watches its download; canceled is the flag shared
     * with startMapDownload.
     */
    class RegionCallback(
            private val service: CragOfflineService,
            private val cragId: Int,
            private val canceled: Ref.BooleanRef) : OfflineManager.CreateOfflineRegionCallback {

        override fun onCreate(offlineRegion: OfflineRegion) {
            val nm = NotificationManagerCompat.from(service)
            // Registering here makes the region visible to delete, cancel and the stop check in
            // markDownloadComplete.
            service.regions[cragId] = offlineRegion

            // Monitor the download progress using setObserver
            offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
            offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                override fun mapboxTileCountLimitExceeded(limit: Long) {
                    // Only the first of these events, checked through canceled, finishes the crag,
                    // and it is finished the same way as a completed download.
                    if (!canceled.element) {
                        Toast.makeText(service, service.getString(R.string.offline_map_limit_reached), Toast.LENGTH_LONG).show()
                        service.markDownloadComplete(cragId)
                        canceled.element = true
                    }
                }

                override fun onError(error: OfflineRegionError) {
                    if (!canceled.element) {
                        Toast.makeText(service, error.message, Toast.LENGTH_LONG).show()
                        service.markDownloadComplete(cragId)
                        canceled.element = true
                    }
                }

                override fun onStatusChanged(status: OfflineRegionStatus) {
                    // Delete or completion removes the crag from regions, and later status events
                    // for it are dropped.
                    if (!service.regions.containsKey(cragId)) // region deleted
                        return
                    if (status.isComplete) {
                        // Download complete
                        Timber.d("Map region downloaded successfully")
                        service.markDownloadComplete(cragId)
                    } else if (status.isRequiredResourceCountPrecise) {
                        // Example: 150 of 600 resources gives 25.0. A negative count gives 0.0,
                        // and a zero count gives NaN, which toInt turns into 0.
                        val percentage = when (status.requiredResourceCount) {
                            in 0..Long.MAX_VALUE -> {
                                status.completedResourceCount * 100.0 / status.requiredResourceCount
                            }
                            else -> {
                                0.0
                            }
                        }

                        service.mapProgress[cragId] = percentage.toInt()

                        // Uses the same total as the photo path, so the bar reflects both halves
                        // of every tracked crag.
                        service.notificationBuilder.setProgress(2 * 100, service.computeTotalProgress(), false)
                        nm.notify(1, service.notificationBuilder.build())
                        LocalBroadcastManager
                                .getInstance(service)
                                .sendBroadcast(
                                        Intent("DownloadProgress")
                                                .putExtra("cragId", cragId)
                                                .putExtra("progress", service.getProgressPercentFor(cragId)))
                    }
                }
            })
        }

        override fun onError(error: String) {
            // Region creation failed; guarded like the observer errors so the crag is finished
            // only once.
            if (!canceled.element) {
                Toast.makeText(service, error, Toast.LENGTH_LONG).show()
                service.markDownloadComplete(cragId)
                canceled.element = true
            }
        }

    }

    companion object {

        /**
         * Uses startForegroundService, which is why the download branch of onStartCommand calls
         * startForeground.
         */
        fun startDownload(cragId: Int, context: Context) {
            val startIntent = Intent(context, CragOfflineService::class.java)
                    .putExtra("cragId", cragId)
            ContextCompat.startForegroundService(context, startIntent)
        }

        /**
         * Delete uses a plain startService and never enters the foreground.
         */
        fun startDelete(cragId: Int, context: Context) {
            val startIntent = Intent(context, CragOfflineService::class.java)
                    .putExtra("cragId", cragId)
                    .putExtra("delete", true)

            context.startService(startIntent)
        }
    }

}
