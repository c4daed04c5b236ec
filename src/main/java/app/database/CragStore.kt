/*
 * Writes a crag downloaded as one object into the local tables, along with its nearby crags and
 * all of its child data. syncCrag first turns nearby crags into local ids and stores them with the
 * crag through storeCrags, which returns a map from server crag id to local crag id. It then
 * inserts sectors, topos, routes, photos and the other children. Each insert that needs local ids
 * gets the id maps returned by the earlier ones, so the order must hold: sectors before topos and
 * routes, and those before topo items.
 */
package app.database

import android.util.SparseIntArray

import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Photo

object CragStore {
    fun syncCrag(crag: Crag) {
        val nearbyCrags = ArrayList<Int>()
        val cragsToStore = ArrayList<Crag>()
        // Only nearby crags that already exist locally are linked. Those whose stored data level
        // is below 3, or unknown, are stored again at level 2 under their existing local id.
        for (nearbyCrag in crag.nearbyCrags ?: emptyList()) {
            AppDatabase.crags.findIdByServerId(nearbyCrag.serverId)?.let {
                nearbyCrags.add(it)
                if ((AppDatabase.crags.getDataLevel(it) ?: 0) < 3) {
                    nearbyCrag.id = it
                    nearbyCrag.dataLevel = 2
                    cragsToStore.add(nearbyCrag)
                }
            }
        }
        // The crag keeps its nearby crags as local ids joined with commas, for example "4,9,12".
        crag.nearbyCragIds = nearbyCrags.joinToString(",")
        val photos = crag.photos
        crag.frontPagePhotoServerId = photos.firstOrNull()?.serverId

        // The main crag goes last in the list, so its row and photo are written after the nearby
        // crags in the same storeCrags call.
        val allCragsToStore = cragsToStore + crag
        val cragMap = storeCrags(allCragsToStore)

        val sectorMap = AppDatabase.sectors.insertSectors(crag.sectors, crag.id)
        val topoMap = AppDatabase.topos.insertAll(crag.topoImages, sectorMap,
                AppDatabase.cache.isHighResToposEnabled && crag.isPremium)

        val routesMap = AppDatabase.routes.insertRoutes(crag.routes, sectorMap, cragMap)

        val descriptionPhoto = crag.descriptionPhoto
        // At most one photo is flagged, the first whose serverId matches; when the crag has no
        // description photo, nothing is flagged.
        photos.firstOrNull { descriptionPhoto != null && it.serverId == descriptionPhoto.serverId }?.descriptionPhoto = true
        val historyPhoto = crag.historyPhoto
        photos.firstOrNull { historyPhoto != null && it.serverId == historyPhoto.serverId }?.historyPhoto = true


        val photosToStore = photos.map { photo ->
            photo.albumId = crag.serverId
            photo
        }

        AppDatabase.photos.insertPhotos(photosToStore, cragMap,
                AppDatabase.cache.isHighResToposEnabled && crag.isPremium)

        AppDatabase.topoItems.insertAll(crag.topoItems, topoMap, routesMap)
        AppDatabase.products.linkToCrag(crag.products, crag.id)
        AppDatabase.markers.insertMarkers(crag.mapMarkers, crag.id)
        AppDatabase.approachPaths.insertPaths(crag.trails, crag.id)
        AppDatabase.cragLikes.saveLikes(crag.likes, crag.id)
    }


    /**
     * Each crag's single photo gets albumId set to the crag's server id, which insertPhotos then
     * maps to the local crag id through cragMap. Photos can only be inserted after insertCrags has
     * produced that map.
     */
    fun storeCrags(crags: List<Crag>): SparseIntArray {
        val photos = ArrayList<Photo>()
        for (crag in crags) {
            val photo = crag.photo
            photo?.let {
                photo.albumId = crag.serverId
                photos.add(photo)
            }
        }
        val cragMap = AppDatabase.crags.insertCrags(crags)
        if (photos.size > 0) {
            AppDatabase.photos.insertPhotos(photos, cragMap,
                    imageSizeXl = false)
        }
        return cragMap
    }
}
