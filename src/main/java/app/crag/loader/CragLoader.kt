/*
 * Loads climbing crags from the API into the local database and then reports them from the
 * database through CragDownloadListener, as either onCragsLoaded or onError. Crag lists are
 * fetched as a chain (demo, then team, then public at most once a day), and a full crag is
 * refreshed only when forced or stale, then assembled with its sectors, routes, photos and related
 * rows. Every request is stored in the single subscription field, so cancelLoad stops only the
 * request started most recently.
 */
package app.crag.loader

import android.content.Context
import android.util.SparseIntArray

import app.database.AppDatabase
import app.database.ApiClient
import app.database.CragStore
import app.grade.AppPreferences
import app.grade.DateUtils
import app.grade.RxSchedulers

import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.gson.CragsWrapper
import com.sollevik.sollevik.services.CragOfflineService

import rx.Subscription
import rx.functions.Action1
import timber.log.Timber

import java.io.File
import java.util.ArrayList
import java.util.Date

class CragLoader(
    private val callbacks: CragDownloadListener,
    private val context: Context
) {

	private var subscription: Subscription? = null
	private var crags: List<Crag>? = null
	/**
	 * Set by loadCrags and read later by returnCragsFromDb: false makes the list callback get an
	 * empty list.
	 */
	private var fromDb = false
	/**
	 * Target detail level of a full crag: 3, or 4 when updateSubscriptionStatus returns 1. It is
	 * copied onto each synced crag and compared in needsRefresh.
	 */
	private var dataLevel = 0

	// -------------------------
	//  Public API
	// -------------------------

	fun loadCrags(fromDb: Boolean) {
		this.fromDb = fromDb
		val cragDownloadTime = AppPreferences.getCragDownloadTime(context)

		// Nested callbacks keep the order demo, team, public. A failed step still continues the
		// chain, because ErrorFallbackCallback calls onDone too.
		fetchByVisibility(Crag.Visibility.DEMO) {
			fetchByVisibility(Crag.Visibility.TEAM) {
				// The public list is fetched only after at least one full day since the saved
				// download time. Otherwise the stored crags are returned at once.
				if (DateUtils.daysBetween(cragDownloadTime, Date().time) > 0) {
					subscription = ApiClient.getDefaultService()
						.getAllCrags(arrayOf("public"))
						.compose(RxSchedulers.applySingleSchedulers())
						.subscribe(
							{ cragsWrapper ->
								Timber.i("************************")
								Timber.i("*  getAllCragsFromApi  *")
								Timber.i("************************")
								AppDatabase.crags.replaceCragsByVisibility(
									cragsWrapper.crags, Crag.Visibility.PUBLIC
								)
								// The time is saved only on success, so a failed fetch is retried
								// on the next call.
								AppPreferences.saveCragDownloadTime(context)
							},
							{ e -> Timber.e(e, "getAllCrags"); returnCragsFromDb() },
							{ returnCragsFromDb() }
						)
				} else {
					returnCragsFromDb()
				}
			}
		}
	}

	fun fetchFullCrag(cragId: Int, loadFromDb: Boolean) {
		dataLevel = 3
		if (AppDatabase.climbers.updateSubscriptionStatus() == 1) dataLevel = 4

		var serverCragId = 0
		// serverCragId is set in the success handler and read by the completion handler, which
		// reports the result.
		subscription = ApiClient.getDefaultService()
			.getFullCrag(cragId)
			.compose(RxSchedulers.applySingleSchedulers())
			.subscribe(
				{ cragWrapper ->
					serverCragId = AppDatabase.crags.saveCrag(cragWrapper.crag) ?: 0
					if (serverCragId == 0) { callbacks.onError(); return@subscribe }

					val crag = AppDatabase.crags.getCragById(serverCragId)
					if (crag == null) { callbacks.onError(); return@subscribe }

					cragWrapper.crag.apply {
						id = serverCragId
						this.dataLevel = this@CragLoader.dataLevel
						// Any offline value above zero is stored as 2, and zero stays zero.
						this.offline = if (crag.offline > 0) 2 else 0
					}
					CragStore.syncCrag(cragWrapper.crag)

					// Re-fetch crag after sync to get updated offline status
					val updatedCrag = AppDatabase.crags.getCragById(serverCragId)
					if (updatedCrag == null) { callbacks.onError(); return@subscribe }
					if (updatedCrag.offline == 1 || updatedCrag.offline == 2) {
						CragOfflineService.startDownload(serverCragId, context)
					}
				},
				{ e -> Timber.e(e, "getFullCrag"); callbacks.onError() },
				{
					if (loadFromDb) {
						getFullCragFromDb(serverCragId)
					} else {
						callbacks.onCragsLoaded(emptyList())
					}
				}
			)
	}

	fun loadFullCrag(cragId: Int, loadFromDb: Boolean, refresh: Boolean) {
		val crag = AppDatabase.crags.getCragById(cragId)
		if (crag == null) {
			callbacks.onError()
			return
		}

		dataLevel = 3
		if (AppDatabase.climbers.updateSubscriptionStatus() == 1) dataLevel = 4

		// A forced refresh skips the staleness check in needsRefresh.
		if (refresh || needsRefresh(crag, dataLevel)) {
			unsubscribe()
			subscription = ApiClient.getDefaultService()
				.getFullCrag(crag.serverId)
				.compose(RxSchedulers.applySingleSchedulers())
				.subscribe(
					{ cragWrapper ->
						deletePhotos(cragId)
						cragWrapper.crag.apply {
							id = cragId
							this.dataLevel = this@CragLoader.dataLevel
							this.offline = if (crag.offline > 0) 2 else 0
						}
						CragStore.syncCrag(cragWrapper.crag)

						// Offline content is downloaded again only on a forced refresh.
						if (refresh && (crag.offline == 1 || crag.offline == 2)) {
							CragOfflineService.startDownload(cragId, context)
						}
					},
					{ e -> Timber.e(e, "getFullCrag"); callbacks.onError() },
					{
						if (loadFromDb) {
							getFullCragFromDb(cragId)
						} else {
							callbacks.onCragsLoaded(emptyList())
						}
					}
				)
		} else {
			if (loadFromDb) {
				getFullCragFromDb(cragId)
			} else {
				callbacks.onCragsLoaded(emptyList())
			}
		}
	}

	fun cancelLoad() {
		unsubscribe()
	}

	// -------------------------
	//  Internal Helpers
	// -------------------------

	/**
	 * Fetches crags by visibility from the API and stores them,
	 * then invokes onDone(). On error the error is logged and
	 * onDone() is invoked as well.
	 */
	private fun fetchByVisibility(visibility: Crag.Visibility, onDone: () -> Unit) {
		subscription = ApiClient.getDefaultService()
			.getAllCrags(arrayOf(visibility.name.lowercase()))
			.compose(RxSchedulers.applySingleSchedulers())
			.subscribe(
				VisibilityCragsCallback(visibility, onDone),
				ErrorFallbackCallback(onDone)
			)
	}

	/**
	 * Asks the server only for crags below data level 2 that have a server id. For example, local
	 * 5 with server id 101 and local 6 with server id 0 give the request "101,", and the mapping
	 * 101 to 5.
	 */
	fun fetchSimpleCrags(crags: List<Crag>) {
		val cragIds = mutableListOf<Int>()
		val cragIdMapping = SparseIntArray()

		this.crags = crags
		for (cache in crags) {
			// hasDataLevel needs a stored row for each given crag id.
			if (!hasDataLevel(cache.id, 2) && cache.serverId > 0) {
				cragIds.add(cache.serverId)
				cragIdMapping.append(cache.serverId, cache.id)
			}
		}

		if (cragIds.size > 0) {
			unsubscribe()
			subscription = ApiClient.getDefaultService()
				.getSimpleCrags(joinIds(cragIds))
				.compose(RxSchedulers.applySingleSchedulers())
				.subscribe(
					CragIdMappingCallback(cragIdMapping),
					{ e -> Timber.e(e, "getCragsSimple"); callbacks.onError() },
					{ returnCragsWithPhotos() }
				)
		} else {
			returnCragsWithPhotos()
		}
	}

	/**
	 * Every id is followed by a comma, so [101, 102] becomes "101,102,".
	 */
	private fun joinIds(ids: List<Int>): String {
		var result = ""
		for (id in ids) {
			result += "$id,"
		}
		return result
	}

	private fun returnCragsFromDb() {
		if (fromDb) {
			Timber.i("************************")
			Timber.i("*  returnCragsFromDb   *")
			Timber.i("************************")

			val switches = AppPreferences.getSwitches(context)
			val result = AppDatabase.crags.getFilteredCrags(switches, false)
			callbacks.onCragsLoaded(result)
		} else {
			callbacks.onCragsLoaded(ArrayList())
		}
	}

	private fun returnCragsWithPhotos() {
		// With no list set yet, an empty id list is queried.
		val cragIds = crags?.map { it.id } ?: emptyList()
		val result = AppDatabase.crags.getCragsByIds(cragIds)
		for (cache in result) {
			cache.photos = AppDatabase.photos.getPhotosByCrag(cache.id)
		}
		callbacks.onCragsLoaded(result)
	}

	private fun getFullCragFromDb(cragId: Int) {
		// A missing row (for example crag id 0 after a failed save) reports an error.
		val crag = AppDatabase.crags.getCragById(cragId)
		if (crag == null || crag.id == 0) {
			Timber.e("getFullCragFromDb. crag null. cragId: %s", cragId)
			callbacks.onError()
			return
		}

		// Nearby crags
		if (crag.nearbyCragIds != null) {
			if (crag.nearbyCragIds.isNotEmpty()) {
				// The comma list is trimmed and blank entries are dropped, so "3, ,7" loads crags
				// 3 and 7. A non-numeric entry would make toInt throw.
				crag.nearbyCrags = AppDatabase.crags.getCragsByIds(
					crag.nearbyCragIds.split(",")
						.mapNotNull { if (it.trim().isNotEmpty()) it.trim().toInt() else null }
						.toList()
				)
				for (nc in crag.nearbyCrags) {
					// Each nearby crag keeps only its first photo.
					nc.photos = AppDatabase.photos.getPhotosByCrag(nc.id).take(1)
				}
			} else {
				crag.nearbyCrags = emptyList()
			}
		} else {
			crag.nearbyCrags = emptyList()
		}

		// Sectors with their routes and topos
		crag.routeCount = 0
		crag.ascentCount = 0
		val sectors = AppDatabase.sectors.loadSectorsByCrag(crag.id).toMutableList()
		for (sector in sectors) {
			val routes = AppDatabase.routes.getRoutesByCragAndSector(crag.id, sector.id)
			crag.routeCount = crag.routeCount + routes.size
			addAscentCounts(crag, routes)
			sector.routes = routes
			sector.topos = AppDatabase.topos.getBySector(sector.id)
		}

		// Unattached routes (no sector)
		val unattachedRoutes = AppDatabase.routes.getRoutesByCragAndSector(crag.id, null)
		if (unattachedRoutes.isNotEmpty()) {
			crag.routeCount = crag.routeCount + unattachedRoutes.size
			addAscentCounts(crag, unattachedRoutes)
			// Routes without a sector are grouped into a sector with id -1, which is added after
			// the real sectors.
			val unattachedSector = Sector().apply {
				id = -1
				name = "unattached"
				routes = unattachedRoutes
			}
			sectors.add(unattachedSector)
		}
		crag.sectors = sectors

		// Photos
		val photos = AppDatabase.photos.getPhotosByCrag(crag.id)
		crag.photos = photos
		crag.descriptionPhoto = photos.firstOrNull { it.descriptionPhoto }
		crag.historyPhoto = photos.firstOrNull { it.historyPhoto }

		// Map markers, products, likes
		crag.mapMarkers = AppDatabase.markers.getMarkersByCrag(crag.id)
		crag.products = AppDatabase.products.getProductsForCrag(crag.id)
		crag.likes = AppDatabase.cragLikes.getLikes(crag.id)

		val result = mutableListOf(crag)
		callbacks.onCragsLoaded(result)
	}

	private fun hasDataLevel(cragId: Int, level: Int): Boolean {
		// The crag must exist: a missing row throws here.
		val crag = AppDatabase.crags.getCragById(cragId)!!
		return crag.dataLevel >= level
	}

	private fun addAscentCounts(crag: Crag, routes: List<Route>) {
		for (r in routes) {
			crag.ascentCount = crag.ascentCount + r.ascentsDone
		}
	}

	private fun needsRefresh(crag: Crag?, dataLevel: Int): Boolean {
		// Only crags that are not marked offline, have a server id and have no pending content
		// sync are refreshed. They are refreshed when their level is below the target or when at
		// least a day has passed. localUpdatedAt is in seconds, so it is multiplied by 1000 to
		// compare in milliseconds.
		val needsRefresh = (crag != null
				&& crag.offline == 0
				&& crag.serverId > 0
				&& !crag.contentSyncRequired
				&& ((crag.dataLevel < dataLevel)
				|| DateUtils.daysBetween(crag.localUpdatedAt.toLong() * 1000, Date().time) > 0))
		return needsRefresh
	}

	private fun unsubscribe() {
		if (subscription != null && !subscription!!.isUnsubscribed()) {
			subscription!!.unsubscribe()
		}
	}

	private fun deletePhotos(cragId: Int) {
		val photosDir = File(context.filesDir, "photos/$cragId")
		if (photosDir.exists()) {
			deleteRecursively(photosDir)
		}
	}

	private fun deleteRecursively(file: File) {
		if (file.isDirectory) {
			// Children are deleted first because File.delete fails on a directory that is not
			// empty.
			file.listFiles()?.forEach { deleteRecursively(it) }
		}
		file.delete()
	}

	// -------------------------
	//  Callback Classes
	// -------------------------

	/**
	 * Stores visibility-filtered crags and invokes the done callback.
	 */
	private class VisibilityCragsCallback(
		private val visibility: Crag.Visibility,
		private val onDone: () -> Unit
	) : Action1<CragsWrapper> {
		override fun call(cragsWrapper: CragsWrapper) {
			Timber.i("get $visibility crags")
			AppDatabase.crags.replaceCragsByVisibility(cragsWrapper.crags, visibility)
			onDone()
		}
	}

	/**
	 * Logs the error and still invokes the done callback.
	 */
	private class ErrorFallbackCallback(
		private val onError: () -> Unit
	) : Action1<Throwable> {
		override fun call(e: Throwable) {
			Timber.e(e)
			onError()
		}
	}

	/**
	 * Maps server crag IDs to local IDs and stores them.
	 */
	private class CragIdMappingCallback(
		private val idMap: SparseIntArray
	) : Action1<CragsWrapper> {
		override fun call(cragsWrapper: CragsWrapper) {
			val cragsToSave = mutableListOf<Crag>()
			for (crag in cragsWrapper.crags) {
				// SparseIntArray.get returns 0 for a server id that is not in the map.
				crag.id = idMap.get(crag.serverId)
				// Level 2 marks these crags as done, so a later fetchSimpleCrags skips them.
				crag.dataLevel = 2
				cragsToSave.add(crag)
			}
			CragStore.storeCrags(cragsToSave)
		}
	}
}
