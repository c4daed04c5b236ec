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

import p.k_2
import p.n.b_2

import java.io.File
import java.util.ArrayList
import java.util.Date

class CragLoader(
    private val callbacks: CragDownloadListener,
    private val context: Context
) {

	private var subscription: k_2? = null
	private var crags: List<Crag>? = null
	private var fromDb = false
	private var dataLevel = 0

	// -------------------------
	//  Public API
	// -------------------------

	fun loadCrags(fromDb: Boolean) {
		this.fromDb = fromDb
		val cragDownloadTime = AppPreferences.getCragDownloadTime(context)

		fetchByVisibility(Crag.Visibility.DEMO) {
			fetchByVisibility(Crag.Visibility.TEAM) {
				if (DateUtils.daysBetween(cragDownloadTime, Date().time) > 0) {
					subscription = ApiClient.getDefaultService()
						.getAllCrags(arrayOf("public"))
						.c(RxSchedulers.applySingleSchedulers())
						.F(
							{ cragsWrapper ->
								q.a.a.f("************************")
								q.a.a.f("*  getAllCragsFromApi  *")
								q.a.a.f("************************")
								AppDatabase.crags.replaceCragsByVisibility(
									cragsWrapper.crags, Crag.Visibility.PUBLIC
								)
								AppPreferences.saveCragDownloadTime(context)
							},
							{ e -> q.a.a.e(e, "getAllCrags"); returnCragsFromDb() },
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
		if (AppDatabase.ascents.updateSubscriptionStatus() == 1) dataLevel = 4

		var serverCragId = 0
		ApiClient.getDefaultService()
			.getFullCrag(cragId)
			.c(RxSchedulers.applySingleSchedulers())
			.F(
				{ cragWrapper ->
					serverCragId = AppDatabase.crags.saveCrag(cragWrapper.crag) ?: 0
					// saveCrag returning null is mapped to 0, so a zero id means the save failed
					// and no crag row exists to load.
					if (serverCragId == 0) { callbacks.onError(); return@F }

					val crag = AppDatabase.crags.getCragById(serverCragId)
					if (crag == null) { callbacks.onError(); return@F }

					cragWrapper.crag.apply {
						id = serverCragId
						this.dataLevel = this@CragLoader.dataLevel
						// Any offline value above zero is rewritten to 2 before syncing; zero
						// stays zero, so a crag never marked offline is not queued for download
						// here.
						this.offline = if (crag.offline > 0) 2 else 0
					}
					CragStore.syncCrag(cragWrapper.crag)

					// Re-fetch crag after sync to get updated offline status
					val updatedCrag = AppDatabase.crags.getCragById(serverCragId)
					if (updatedCrag == null) { callbacks.onError(); return@F }
					if (updatedCrag.offline == 1 || updatedCrag.offline == 2) {
						CragOfflineService.startDownload(serverCragId, context)
					}
				},
				{ e -> q.a.a.e(e, "getFullCrag"); callbacks.onError() },
				{
					if (loadFromDb) {
						// If saveCrag failed, serverCragId is still 0 here, and getFullCragFromDb
						// then reports an error for crag id 0.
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
		if (AppDatabase.ascents.updateSubscriptionStatus() == 1) dataLevel = 4

		// An explicit refresh always refetches; otherwise needsRefresh decides, and it returns
		// false for offline crags, crags without a server id and crags awaiting a content sync.
		if (refresh || needsRefresh(crag, dataLevel)) {
			unsubscribe()
			subscription = ApiClient.getDefaultService()
				.getFullCrag(crag.serverId)
				.c(RxSchedulers.applySingleSchedulers())
				.F(
					{ cragWrapper ->
						deletePhotos(cragId)
						cragWrapper.crag.apply {
							// The server payload carries its own id, so the local id is restored
							// before syncing; otherwise the sync would not target the existing
							// row.
							id = cragId
							this.dataLevel = this@CragLoader.dataLevel
							this.offline = if (crag.offline > 0) 2 else 0
						}
						CragStore.syncCrag(cragWrapper.crag)

						// A download restarts only on an explicit refresh of a crag already marked
						// offline; a refresh triggered by needsRefresh never applies to offline
						// crags.
						if (refresh && (crag.offline == 1 || crag.offline == 2)) {
							CragOfflineService.startDownload(cragId, context)
						}
					},
					{ e -> q.a.a.e(e, "getFullCrag"); callbacks.onError() },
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
			.c(RxSchedulers.applySingleSchedulers())
			.E(
				VisibilityCragsCallback(visibility, onDone),
				ErrorFallbackCallback(onDone)
			)
	}

	fun fetchSimpleCrags(crags: List<Crag>) {
		val cragIds = mutableListOf<Int>()
		val cragIdMapping = SparseIntArray()

		this.crags = crags
		for (cache in crags) {
			// Only crags below data level 2 that have a server id are requested; local-only crags
			// with serverId 0 are skipped.
			if (!hasDataLevel(cache.id, 2) && cache.serverId > 0) {
				cragIds.add(cache.serverId)
				// The server id maps back to the local id so the callback can attach the right
				// local row to each returned crag.
				cragIdMapping.append(cache.serverId, cache.id)
			}
		}

		if (cragIds.size > 0) {
			unsubscribe()
			subscription = ApiClient.getDefaultService()
				.getSimpleCrags(joinIds(cragIds))
				.c(RxSchedulers.applySingleSchedulers())
				.F(
					CragIdMappingCallback(cragIdMapping),
					{ e -> q.a.a.e(e, "getCragsSimple"); callbacks.onError() },
					{ returnCragsWithPhotos() }
				)
		} else {
			// With nothing to fetch, the stored rows are returned straight away, each with its
			// photos attached.
			returnCragsWithPhotos()
		}
	}

	/**
	 * Every id gets a trailing comma, e.g. [4, 9] becomes "4,9,"; an empty list gives "".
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
			q.a.a.f("************************")
			q.a.a.f("*  returnCragsFromDb   *")
			q.a.a.f("************************")

			val switches = AppPreferences.getSwitches(context)
			val result = AppDatabase.crags.getFilteredCrags(switches, false)
			callbacks.onCragsLoaded(result)
		} else {
			callbacks.onCragsLoaded(ArrayList())
		}
	}

	private fun returnCragsWithPhotos() {
		val cragIds = crags?.map { it.id } ?: emptyList()
		val result = AppDatabase.crags.getCragsByIds(cragIds)
		for (cache in result) {
			cache.photos = AppDatabase.photos.getPhotosByCrag(cache.id)
		}
		callbacks.onCragsLoaded(result)
	}

	private fun getFullCragFromDb(cragId: Int) {
		// The non-null assertion throws when the row is missing, so the crag.id == 0 check below
		// only catches a row whose id is 0.
		val crag = AppDatabase.crags.getCragById(cragId)!!
		if (crag.id == 0) {
			q.a.a.c("getFullCragFromDb. crag null. cragId: %s", cragId)
			callbacks.onError()
			return
		}

		// Nearby crags
		if (crag.nearbyCragIds != null) {
			if (crag.nearbyCragIds.isNotEmpty()) {
				crag.nearbyCrags = AppDatabase.crags.getCragsByIdArray(
					crag.nearbyCragIds.split(",")
						.mapNotNull { if (it.trim().isNotEmpty()) it.trim().toInt() else null }
						.toIntArray()
				)
				for (nc in crag.nearbyCrags) {
					// Each nearby crag keeps only its first photo, which is enough for a preview.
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
		val sectors = AppDatabase.sectors.getSectorsByCrag(crag.id).toMutableList()
		for (sector in sectors) {
			val routes = AppDatabase.routes.getRoutesByCragAndSector(crag.id, sector.id)
			crag.routeCount = crag.routeCount + routes.size
			addAscentCounts(crag, routes)
			sector.routes = routes
			sector.topos = AppDatabase.topos.getToposBySector(sector.id)
		}

		// Unattached routes (no sector)
		val unattachedRoutes = AppDatabase.routes.getRoutesByCragAndSector(crag.id, null)
		if (unattachedRoutes.isNotEmpty()) {
			crag.routeCount = crag.routeCount + unattachedRoutes.size
			addAscentCounts(crag, unattachedRoutes)
			// Routes without a sector go into a synthetic sector with id -1 that is not stored, so
			// every route appears in crag.sectors and is counted once.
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
		crag.products = AppDatabase.products.getProductsByCrag(crag.id)
		crag.likes = AppDatabase.ascentSummaries.getLikesByCrag(crag.id)

		val result = mutableListOf(crag)
		callbacks.onCragsLoaded(result)
	}

	private fun hasDataLevel(cragId: Int, level: Int): Boolean {
		val crag = AppDatabase.crags.getCragById(cragId)!!
		return crag.dataLevel >= level
	}

	private fun addAscentCounts(crag: Crag, routes: List<Route>) {
		for (r in routes) {
			crag.ascentCount = crag.ascentCount + r.ascentsDone
		}
	}

	private fun needsRefresh(crag: Crag?, dataLevel: Int): Boolean {
		val needsRefresh = (crag != null
				&& crag.offline == 0
				&& crag.serverId > 0
				&& !crag.contentSyncRequired
				&& ((crag.dataLevel < dataLevel)
				|| DateUtils.daysBetween(crag.localUpdatedAt.toLong() * 1000, Date().time) > 0))
		return needsRefresh
	}

	private fun unsubscribe() {
		// Disposing only when the subscription is not already disposed keeps cancelLoad safe to
		// call repeatedly or before any load.
		if (subscription != null && !subscription!!.c()) {
			subscription!!.f()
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
			// listFiles can return null on an I/O error, and in that case the children are left in
			// place and the directory delete fails.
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
	) : b_2<CragsWrapper> {
		override fun c(cragsWrapper: CragsWrapper) {
			q.a.a.f("get $visibility crags")
			AppDatabase.crags.replaceCragsByVisibility(cragsWrapper.crags, visibility)
			onDone()
		}
	}

	/**
	 * Logs the error and still invokes the done callback.
	 */
	private class ErrorFallbackCallback(
		private val onError: () -> Unit
	) : b_2<Throwable> {
		override fun c(e: Throwable) {
			q.a.a.d(e)
			onError()
		}
	}

	/**
	 * Maps server crag IDs to local IDs and stores them.
	 */
	private class CragIdMappingCallback(
		private val idMap: SparseIntArray
	) : b_2<CragsWrapper> {
		override fun c(cragsWrapper: CragsWrapper) {
			val cragsToSave = mutableListOf<Crag>()
			for (crag in cragsWrapper.crags) {
				// SparseIntArray.get returns 0 for a server id it does not contain, so an
				// unrequested crag gets local id 0.
				crag.id = idMap.get(crag.serverId)
				crag.dataLevel = 2
				cragsToSave.add(crag)
			}
			CragStore.storeCrags(cragsToSave)
		}
	}
}
