/*
 * Pushes locally edited crags, sectors, routes, topo images and topo items to the server, then
 * writes the server's answer back into the local database. Each save method chooses its request
 * from two fields: a serverId of 0 means create, otherwise a syncRequired of 2 means delete and
 * any other value means update. Every response goes through the same status-code mapping, which
 * either yields the server's entity or throws. The local id and parent ids are copied onto that
 * entity, and the subscriber then deletes or stores the local row before calling onSave. Failures
 * end in handleError, which chooses between onOffline and onError.
 */
package app.sync

import android.net.Uri
import com.sollevik.sollevik.MyApplication
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.Sector
import com.sollevik.sollevik.models.Topo
import com.sollevik.sollevik.models.TopoItem
import com.sollevik.sollevik.models.gson.CragWrapper
import com.sollevik.sollevik.models.gson.RouteWrapper
import com.sollevik.sollevik.models.gson.SectorWrapper
import com.sollevik.sollevik.models.gson.TopoItemWrapper
import com.sollevik.sollevik.models.gson.TopoWrapper
import com.sollevik.sollevik.topomaker.syncerror.ConnectionException
import com.sollevik.sollevik.topomaker.syncerror.NotFoundException
import com.sollevik.sollevik.topomaker.syncerror.PermissionException
import com.sollevik.sollevik.topomaker.syncerror.ServerException
import com.google.gson.Gson
import app.api.service.PhotoUploader
import app.climber.addmember.TeamService
import app.database.ApiClient
import app.database.AppDatabase
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Subscription
import timber.log.Timber

/**
 * Holds no state of its own. Every method works through the shared application instance, ApiClient
 * and AppDatabase, and each save returns its Subscription so the caller can unsubscribe.
 */
object ServerSync {
    /**************************************************************************************************
     * ERROR HANDLING
     **************************************************************************************************/
    private fun formatRouteError(route: Route, status: Int, message: String): String = MyApplication.getInstance()
        .let {
            // 401 and 403 both give the route-specific unauthorized text. Any other status puts
            // the HTTP message after the route name.
            when (status) {
                401, 403 -> it.getString(R.string.route_unauthorized_error, route.name)
                else -> it.getString(R.string.route_generic_error, route.name, message)
            }
        }

    /**
     * Does the same as formatRouteError for sectors: 401 or 403 reports the sector as
     * unauthorized, and other statuses add the HTTP message.
     */
    private fun formatSectorError(sector: Sector, status: Int, message: String): String = MyApplication.getInstance()
        .let {
            when (status) {
                401, 403 -> it.getString(R.string.sector_unauthorized_error, sector.name)
                else -> it.getString(R.string.sector_generic_error, sector.name, message)
            }
        }

    /**
     * Used by the crag, topo and topo item saves. Only 401 gets the sync-unauthorized text here,
     * so a 403 falls through to the generic message.
     */
    private fun formatGenericError(status: Int, message: String): String = MyApplication.getInstance()
        .let {
            when (status) {
                401 -> it.getString(R.string.sync_unauthorized_error)
                else -> it.getString(R.string.generic_error, message)
            }
        }

    /**
     * The last step on every save's error path. It logs the throwable, then separates network
     * failures from everything else. When showConnectionError is false, an IOException counts as
     * being offline and only onOffline runs. When it is true, the same failure goes to onError
     * with a fixed text.
     */
    private fun handleError(
            error: Throwable,
            showConnectionError: Boolean,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?
    ) {
        Timber.e(error)
        // SocketTimeoutException extends IOException, so timeouts take the first branch. Every
        // other throwable reaches onError with its own message, which may be null. This includes
        // the exceptions thrown by the status mapping in the save methods.
        when (error) {
            is IOException, is SocketTimeoutException -> {
                if (showConnectionError) onError?.invoke("Connection error", error)
                else onOffline?.invoke()
            }
            else -> onError?.invoke(error.message, error)
        }
    }

    /**************************************************************************************************
     * IMAGE HANDLING
     **************************************************************************************************/
    fun toImagePart(imageUri: Uri): MultipartBody.Part? {
        // The URI is passed to downscaleImage before its stream is opened, so the bytes read below
        // are whatever that call leaves behind.
        PhotoUploader.downscaleImage(imageUri)
        MyApplication.getInstance().let { application ->
            val resolver = application.contentResolver
            // If there is no MIME type, the part cannot be typed, and the method returns null
            // without reading the file.
            val mimeType = resolver.getType(imageUri)
            mimeType?.let { mime ->
                try {
                    resolver.openInputStream(imageUri)?.let { inputStream ->
                        return MultipartBody.Part.createFormData(
                                "topo_image[photo]",
                                "${imageUri.toString().substringAfterLast("/")}.${mime.substringAfterLast("/")}",
                                RequestBody.create(MediaType.parse(mime), inputStream.readBytes())
                        )
                    }
                } catch (e: FileNotFoundException) {
                    // Only FileNotFoundException is caught here. Any other failure while reading
                    // leaves this method as an exception.
                    Timber.e(e)
                }
            }
        }
        // Null covers three cases: a missing MIME type, a null input stream, or a missing file.
        // saveTopo passes the result to addTopoImage unchanged.
        return null
    }

    /**************************************************************************************************
     * Crag
     **************************************************************************************************/
    fun saveCrag(
            crag: Crag,
            onSave: ((Crag) -> Unit)?,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?,
            onCompleted: (() -> Unit)?,
            showConnectionError: Boolean
    ): Subscription {
        // Read once and shared by the create and update branches. The delete branch ignores it.
        val position = crag.mapboxPosition
        // Visibility is sent only on create, as the enum constant's name in lower case.
        // Locale.ROOT keeps that conversion independent of the device language.
        return (if (crag.serverId == 0) {
            ApiClient.getDefaultService().addCrag(
                    crag.name,
                    position.latitude,
                    position.longitude,
                    crag.visibility.name.lowercase(Locale.ROOT)
            )
        } else when (crag.syncRequired) {
            // 2 marks a pending deletion
            2 -> ApiClient.getDefaultService().deleteCrag(crag.serverId)
            else -> ApiClient.getDefaultService().updateCrag(
                    crag.serverId,
                    crag.name,
                    position.latitude,
                    position.longitude,
                    crag.description,
                    crag.history,
                    crag.accessInfo,
                    crag.accessStatus,
                    crag.updatedAt
            )
        }).map {
            (it.body()?.crag
                    ?: if (it.code() == 404) throw NotFoundException(crag)
                    else if (it.code() == 409 && it.errorBody() != null) Gson().fromJson(
                            it.errorBody()!!.string(),
                            CragWrapper::class.java
                    ).crag
                    else if (it.code() == 408) throw ConnectionException()
                    else if (it.code() >= 500) throw ServerException(crag)
                    else if (it.code() == 401 || it.code() == 403) throw PermissionException()
                    else throw Exception(formatGenericError(it.code(), it.message())))
                    .apply {
                        // The entity comes from the response body when present. Otherwise the
                        // status decides: 404 throws NotFoundException, and 409 with an error body
                        // parses the server's copy from that body and uses it as the result. 408
                        // throws ConnectionException, 500 and above throws ServerException, 401 or
                        // 403 throws PermissionException, and anything else throws a generic
                        // Exception. The server's crag has no local id, so the local one is copied
                        // across for the database calls in the subscriber.
                        id = crag.id
                        // Inside apply, it still refers to the HTTP response. A 2 survives only on
                        // a non-conflict reply to a delete, which tells the subscriber to remove
                        // the row. For example, syncRequired 2 with status 200 stays 2,
                        // syncRequired 2 with status 409 becomes 0 so the server's copy is stored,
                        // and any other value becomes 0.
                        syncRequired = if (crag.syncRequired == 2 && it.code() != 409) 2 else 0
                    }
        }.doOnCompleted {
            // doOnCompleted runs only when the stream completes normally, so onCompleted is never
            // called after an error.
            onCompleted?.invoke()
        }.subscribe({ savedCrag: Crag? ->
            savedCrag?.let {
                // A 2 here only comes from a delete the server accepted, so the local row is
                // removed instead of saved.
                if (it.syncRequired == 2) {
                    AppDatabase.crags.deleteRow(it.id)
                    onSave?.invoke(it)
                } else if (crag.pendingTeamMaintainership != null) {
                    // When a team is waiting to take over maintenance, the crag is saved only
                    // after takeMaintainership answers, using the crag's new serverId. Both
                    // callbacks save and call onSave, so the crag is stored whether or not the
                    // takeover succeeds.
                    TeamService.takeMaintainership(crag.pendingTeamMaintainership!!, it.serverId,
                            {
                                // Only on success is the maintainer team looked up locally by the
                                // pending id and attached before saving.
                                it.maintainerTeam = AppDatabase.teams.getTeam(crag.pendingTeamMaintainership!!)
                                AppDatabase.crags.saveCrag(it)
                                onSave?.invoke(it)
                            },
                            { message: String ->
                                Timber.e("Could not take crag maintainership: $message")
                                // On failure the message is only logged, and the crag is saved
                                // without a maintainer team.
                                AppDatabase.crags.saveCrag(it)
                                onSave?.invoke(it)
                            })
                } else {
                    // With no pending team, the server's crag is stored and reported straight
                    // away.
                    AppDatabase.crags.saveCrag(it)
                    onSave?.invoke(it)
                }
            }
        }, {
            // On a failure other than a network drop or server error the pending-deletion mark is
            // cleared, so the crag is not retried as a delete on the next sync.
            if (crag.syncRequired == 2 && it !is IOException && it !is ConnectionException &&
                    it !is ServerException) AppDatabase.crags.clearSyncRequired(crag.id)
            // Runs after the pending-deletion mark is handled, so callers see the error with the
            // local state already updated.
            handleError(it, showConnectionError, onOffline, onError)
        })
    }

    /**************************************************************************************************
     * Route
     **************************************************************************************************/
    fun saveRoute(
            route: Route,
            onSave: ((Route) -> Unit)?,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?,
            onCompleted: (() -> Unit)?,
            showConnectionError: Boolean
    ): Subscription {
        // A route can only be created once its parent sector's server id is known. The route's own
        // sectorServerId is used if set; otherwise the sector row is looked up by local id, and a
        // null lookup counts as 0.
        return (if (route.serverId == 0) {
            route.sectorServerId.let {
                if (it != 0) it
                else AppDatabase.sectors.findServerIdById(route.sectorId)?.let {
                    it
                } ?: 0
            }.let {
                // This throw happens while the request is being built, before subscribe. It
                // therefore leaves saveRoute as an exception to the caller and never reaches
                // handleError or onError.
                if (it != 0) it
                else throw Exception("Route error: Sector not created on server")
            }.let {
                // Arguments are positional and must match the addRoute declaration's order
                // exactly. The update call below takes the same fields plus serverId,
                // sectorServerId and updatedAt.
                ApiClient.getDefaultService().addRoute(
                        it,
                        route.name,
                        route.genre,
                        route.gradeInt,
                        route.gradeInfo,
                        route.info,
                        route.beta,
                        route.height,
                        route.editorsDescription,
                        route.editorsRating,
                        route.routeSetter,
                        route.settingYear,
                        route.crimpers,
                        route.slopers,
                        route.jugs,
                        route.pockets,
                        route.tufas,
                        route.fingery,
                        route.powerful,
                        route.dyno,
                        route.crack,
                        route.endurance,
                        route.technical,
                        route.mental,
                        route.roof,
                        route.overhang,
                        route.vertical,
                        route.slab,
                        route.traverse,
                        route.sitStart,
                        route.topLastHold,
                        route.tradGearRequired,
                        route.dangerous
                )
            }
        } else when (route.syncRequired) {
            // A delete needs only the server id. A route with serverId 0 is never sent as a
            // delete, because that case is handled as a create.
            2 -> ApiClient.getDefaultService().deleteRoute(route.serverId)
            else -> ApiClient.getDefaultService().updateRoute(
                    route.serverId,
                    route.sectorServerId,
                    route.name,
                    route.genre,
                    route.gradeInt,
                    route.gradeInfo,
                    route.info,
                    route.beta,
                    route.height,
                    route.editorsDescription,
                    route.editorsRating,
                    route.routeSetter,
                    route.settingYear,
                    route.crimpers,
                    route.slopers,
                    route.jugs,
                    route.pockets,
                    route.tufas,
                    route.fingery,
                    route.powerful,
                    route.dyno,
                    route.crack,
                    route.endurance,
                    route.technical,
                    route.mental,
                    route.roof,
                    route.overhang,
                    route.vertical,
                    route.slab,
                    route.traverse,
                    route.sitStart,
                    route.topLastHold,
                    route.tradGearRequired,
                    route.dangerous,
                    route.updatedAt
            )
        }).map {
            (it.body()?.route
                    ?: if (it.code() == 404) throw NotFoundException(route)
                    else if (it.code() == 409 && it.errorBody() != null) Gson().fromJson(
                            it.errorBody()!!.string(),
                            RouteWrapper::class.java
                    ).route
                    else if (it.code() == 408) throw ConnectionException()
                    else if (it.code() >= 500) throw ServerException(route)
                    else if (it.code() == 401 || it.code() == 403) throw PermissionException()
                    else throw Exception(formatRouteError(route, it.code(), it.message())))
                    .apply {
                        // Uses the same status mapping as saveCrag, except that the final fallback
                        // message names the route. The server's route lacks local keys, so the
                        // local id, sector id and crag id are copied over for upsertRoute and
                        // deleteRow.
                        id = route.id
                        sectorId = route.sectorId
                        cragId = route.cragId
                        syncRequired = if (route.syncRequired == 2 && it.code() != 409) 2 else 0
                    }
        }.doOnCompleted {
            onCompleted?.invoke()
        }.subscribe({ route: Route? ->
            route?.let {
                // Unlike saveCrag, onSave runs after the delete as well as after the upsert.
                if (it.syncRequired == 2) {
                    AppDatabase.routes.deleteRow(it.id)
                } else {
                    AppDatabase.routes.upsertRoute(it)
                }
                onSave?.invoke(it)
            }
        }, {
            // There is no pending-deletion cleanup here, so a failed route delete leaves the
            // stored syncRequired untouched.
            handleError(it, showConnectionError, onOffline, onError)
        })
    }

    /**************************************************************************************************
     * Sector
     **************************************************************************************************/
    fun saveSector(
            sector: Sector,
            onSave: ((Sector) -> Unit)?,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?,
            onCompleted: (() -> Unit)?,
            showConnectionError: Boolean
    ): Subscription {
        // endPosition may be null, in which case its coordinates are sent as nulls on both create
        // and update.
        val position = sector.mapBoxPosition
        val endPosition = sector.mapBoxEndPosition
        // Create uses the stored cragServerId directly. Unlike routes and topos with their sector,
        // there is no lookup by the local crag id.
        return (if (sector.serverId == 0) {
            ApiClient.getDefaultService().addSector(
                    sector.cragServerId,
                    sector.name,
                    sector.kind,
                    position.latitude,
                    position.longitude,
                    endPosition?.latitude,
                    endPosition?.longitude
            )
        } else when (sector.syncRequired) {
            2 -> ApiClient.getDefaultService().deleteSector(sector.serverId)
            else -> ApiClient.getDefaultService().updateSector(
                    sector.serverId,
                    sector.name,
                    sector.kind,
                    position.latitude,
                    position.longitude,
                    endPosition?.latitude,
                    endPosition?.longitude,
                    sector.updatedAt
            )
        }).map {
            (it.body()?.sector
                    ?: if (it.code() == 404) throw NotFoundException(sector)
                    else if (it.code() == 409 && it.errorBody() != null) Gson().fromJson(
                            it.errorBody()!!.string(),
                            SectorWrapper::class.java
                    ).sector
                    else if (it.code() == 408) throw ConnectionException()
                    else if (it.code() >= 500) throw ServerException(sector)
                    else if (it.code() == 401 || it.code() == 403) throw PermissionException()
                    else throw Exception(formatSectorError(sector, it.code(), it.message())))
                    .apply {
                        // The local id and crag id are copied so that saveSector and deleteRow act
                        // on the existing local row. The fallback error message names the sector.
                        id = sector.id
                        cragId = sector.cragId
                        syncRequired = if (sector.syncRequired == 2 && it.code() != 409) 2 else 0
                    }
        }.doOnCompleted {
            onCompleted?.invoke()
        }.subscribe({ sector: Sector? ->
            sector?.let {
                if (it.syncRequired == 2) {
                    AppDatabase.sectors.deleteRow(it.id)
                } else {
                    AppDatabase.sectors.saveSector(it)
                }
                onSave?.invoke(it)
            }
        }, {
            // Sector failures get no extra handling before the shared error path.
            handleError(it, showConnectionError, onOffline, onError)
        })
    }

    /**************************************************************************************************
     * Topo
     **************************************************************************************************/
    fun saveTopo(
            topo: Topo,
            onSave: ((Topo) -> Unit)?,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?,
            onCompleted: (() -> Unit)?,
            showConnectionError: Boolean
    ): Subscription {
        // As in saveRoute, a create needs the parent sector's server id. If the sector is not yet
        // on the server, this method throws to the caller before any request exists.
        return (if (topo.serverId == 0) {
            topo.sectorServerId.let {
                if (it != 0) it
                else AppDatabase.sectors.findServerIdById(topo.sectorId)?.let {
                    it
                } ?: 0
            }.let {
                if (it != 0) it
                else throw Exception("Topo image error: Sector not created on server")
            }.let {
                // The image part is built synchronously while the request is created, so the
                // downscale and file read happen inside this call, and the part may be null. The
                // position and a fixed true flag are sent with it.
                ApiClient.getDefaultService().addTopoImage(
                        it,
                        topo.position,
                        toImagePart(Uri.parse(topo.contentUri)),
                        true
                )
            }
        } else when (topo.syncRequired) {
            // An update sends only the position and updatedAt, so the image itself is not uploaded
            // again.
            2 -> ApiClient.getDefaultService().deleteTopoImage(topo.serverId)
            else -> ApiClient.getDefaultService().updateTopoImage(
                    topo.serverId,
                    topo.position,
                    topo.updatedAt
            )
        }).map {
            (it.body()?.topo_image
                    ?: if (it.code() == 404) throw NotFoundException(topo)
                    else if (it.code() == 409 && it.errorBody() != null) Gson().fromJson(
                            it.errorBody()!!.string(),
                            TopoWrapper::class.java
                    ).topo_image
                    else if (it.code() == 408) throw ConnectionException()
                    else if (it.code() >= 500) throw ServerException(topo)
                    else if (it.code() == 401 || it.code() == 403) throw PermissionException()
                    else throw Exception(formatGenericError(it.code(), it.message())))
                    .apply {
                        // Besides the local ids, hugeUrl is taken from the local topo through
                        // getHugeUrl(false) and contentUri is kept from the local topo. The stored
                        // row therefore keeps the locally known URI.
                        id = topo.id
                        sectorId = topo.sectorId
                        syncRequired = if (topo.syncRequired == 2 && it.code() != 409) 2 else 0
                        hugeUrl = topo.getHugeUrl(false)
                        contentUri = topo.contentUri
                    }
        }.doOnCompleted {
            onCompleted?.invoke()
        }.subscribe({ topo: Topo? ->
            topo?.let {
                if (it.syncRequired == 2) {
                    // Like the other saves, a confirmed delete removes the local row by its local
                    // id.
                    AppDatabase.topos.deleteRow(it.id)
                } else {
                    AppDatabase.topos.save(it)
                }
                onSave?.invoke(it)
            }
        }, {
            // Topo failures, including a non-null result that the server rejects, end in the
            // shared error path.
            handleError(it, showConnectionError, onOffline, onError)
        })
    }

    /**************************************************************************************************
     * Topo item
     **************************************************************************************************/
    fun saveTopoItem(
            topoItem: TopoItem,
            onSave: ((TopoItem) -> Unit)?,
            onOffline: (() -> Unit)?,
            onError: ((String?, Throwable?) -> Unit)?,
            onCompleted: (() -> Unit)?,
            showConnectionError: Boolean
    ): Subscription {
        // A topo item links a route and a topo, so both server ids are resolved the same way as in
        // saveRoute. The route is checked first, so if both are missing, the route error is the
        // one thrown.
        return (if (topoItem.serverId == 0) {
            topoItem.routeServerId
                    .let {
                        if (it != 0) it
                        else AppDatabase.routes.findServerIdById(topoItem.routeId)?.let {
                            it
                        } ?: 0
                    }
                    .let {
                        if (it != 0) it
                        else throw Exception("Topo item error: Route not created on server")
                    }
                    .let { routeServerId ->
                        topoItem.topoServerId.let {
                            if (it != 0) it
                            else AppDatabase.topos.findServerIdById(topoItem.topoId)?.let {
                                it
                            } ?: 0
                        }.let {
                            // Both throws leave saveTopoItem before any request is built, and
                            // neither reaches onError.
                            if (it != 0) it
                            else throw Exception("Topo item error: Topo not created on server")
                        }.let { topoServerId ->
                            ApiClient.getDefaultService().addTopoItem(
                                    topoServerId,
                                    routeServerId,
                                    Gson().toJson(topoItem.points)
                            )
                        }
                    }
        } else when (topoItem.syncRequired) {
            // The points are serialized to JSON with a fresh Gson for both create and update. The
            // update sends nothing else.
            2 -> ApiClient.getDefaultService().deleteTopoItem(topoItem.serverId)
            else -> ApiClient.getDefaultService().updateTopoItem(
                    topoItem.serverId,
                    Gson().toJson(topoItem.points)
            )
        }).map {
            (it.body()?.topo_item
                    ?: if (it.code() == 404) throw NotFoundException(topoItem)
                    else if (it.code() == 409 && it.errorBody() != null) Gson().fromJson(
                            it.errorBody()!!.string(),
                            TopoItemWrapper::class.java
                    ).topo_item
                    else if (it.code() == 408) throw ConnectionException()
                    else if (it.code() >= 500) throw ServerException(topoItem)
                    else if (it.code() == 401 || it.code() == 403) throw PermissionException()
                    else throw Exception(formatGenericError(it.code(), it.message())))
                    .apply {
                        // The local id and both parent ids are copied so the stored row stays
                        // linked to the local route and topo.
                        id = topoItem.id
                        topoId = topoItem.topoId
                        routeId = topoItem.routeId
                        syncRequired = if (topoItem.syncRequired == 2 && it.code() != 409) 2 else 0
                    }
        }.doOnCompleted {
            onCompleted?.invoke()
        }.subscribe({ topoItem: TopoItem? ->
            topoItem?.let {
                if (it.syncRequired == 2) {
                    AppDatabase.topoItems.deleteRow(it.id)
                } else {
                    // makeRoomForOrder is called with the item and its local topo id before save.
                    // Anything it changes among that topo's items is therefore done before this
                    // item is written.
                    AppDatabase.topoItems.makeRoomForOrder(it, it.topoId)
                    AppDatabase.topoItems.save(it)
                }
                onSave?.invoke(it)
            }
        }, {
            // As in the other saves, network failures depend on showConnectionError, and every
            // other error is reported through onError.
            handleError(it, showConnectionError, onOffline, onError)
        })
    }
}
