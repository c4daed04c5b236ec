/*
 * Maps climbing routes between the local SQLite Route table and Route or RouteListItem objects.
 * Writes go through upsertRoute for one route, which inserts or updates by local Id. Batches from
 * the server go through insertRoutes, which runs in one transaction, needs SparseIntArray maps
 * from crag and sector server ids to local ids filled beforehand, and returns a map from server id
 * to local id. Reads are raw SQL queries joined with Sector, Topo, TopoItem, Crag and Ascent, and
 * their cursor columns are read by position, so each SELECT list and its reading block must change
 * together. The shared columns array fixes the column order for both the unsynced-route read and
 * the bulk insert.
 */
package app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseIntArray
import app.grade.MapHelpers
import com.sollevik.sollevik.models.Photo
import com.sollevik.sollevik.models.Route
import com.sollevik.sollevik.models.RouteListItem
import timber.log.Timber

/**
 * Every query here runs on the database and tableName it gets through Table, with "Route" passed
 * as the table name.
 */
class RouteDao(db: SQLiteDatabase) : Table(db, "Route") {

    /**
     * Column order matters here. getUnsyncedRoutesByCrag selects these columns in this order and
     * reads each at its indexOf position, with the sector server id at position columns.size (47).
     * insertRoutes drops the first two, Id and SyncRequired, and binds the other 45 by position.
     * Adding, removing or reordering an entry shifts both methods.
     */
    val columns = arrayOf("Id", "SyncRequired", "ServerId", "CragId", "SectorId", "Name", "Genre",
            "Grade", "GradeInt", "GradeInfo", "Beta", "Info", "Rating", "Ascents", "VideoCount", "DiscussionCount", "Crimpers", "Slopers",
            "Jugs", "Pockets", "Tufas", "CragRoute", "Fingery", "Powerful", "Dyno", "Endurance", "Technical", "Mental", "Roof",
            "Overhang", "Vertical", "Slab", "Traverse", "SitStart", "TopLastHold", "TradGearRequired", "Dangerous", "EditorsDescription",
            "EditorsRating", "RouteSetter", "SettingYear", "Height", "UpdatedAt", "Editable", "Deletable", "Suggestion", "ThumbnailUrl")

    /**
     * Saves one route by its local Id, where an Id of 0 means a new row. Returns the local row id
     * on success, or null when the insert fails or the update matches no row. ThumbnailUrl is not
     * written here, so an update keeps the stored thumbnail and an insert leaves it unset.
     */
    fun upsertRoute(route: Route): Int? {
        // Id is left out so that SQLite assigns it on insert and the WHERE clause picks the row on
        // update. SyncRequired is copied from the route, so callers must set it themselves before
        // saving.
        val values = ContentValues().apply {
            put("ServerId", route.serverId)
            put("CragId", route.cragId)
            put("SectorId", route.sectorId)
            put("Name", route.name)
            put("Genre", route.genre)
            put("Grade", route.grade)
            put("GradeInt", route.gradeInt)
            put("GradeInfo", route.gradeInfo)
            put("Beta", route.beta)
            put("Info", route.info)
            put("Rating", route.rating)
            put("Ascents", route.ascentsDone)
            put("VideoCount", route.videoCount)
            put("DiscussionCount", route.discussionCount)
            put("Crimpers", route.crimpers)
            put("Slopers", route.slopers)
            put("Jugs", route.jugs)
            put("Pockets", route.pockets)
            put("Tufas", route.tufas)
            put("CragRoute", route.crack)
            put("Fingery", route.fingery)
            put("Powerful", route.powerful)
            put("Dyno", route.dyno)
            put("Endurance", route.endurance)
            put("Technical", route.technical)
            put("Mental", route.mental)
            put("Roof", route.roof)
            put("Overhang", route.overhang)
            put("Vertical", route.vertical)
            put("Slab", route.slab)
            put("Traverse", route.traverse)
            put("SitStart", route.sitStart)
            put("TopLastHold", route.topLastHold)
            put("TradGearRequired", route.tradGearRequired)
            put("Dangerous", route.dangerous)
            put("EditorsDescription", route.editorsDescription)
            put("EditorsRating", route.editorsRating)
            put("RouteSetter", route.routeSetter)
            put("SettingYear", route.settingYear)
            put("Height", route.height)
            put("SyncRequired", route.syncRequired)
            put("UpdatedAt", route.updatedAt)
            put("Editable", route.editable)
            put("Deletable", route.deletable)
            put("Suggestion", route.suggestion)
        }

        if (route.id == 0) {
            // insert returns the new rowid, or -1 on error, so only a positive value counts as
            // success. For example, a rowid of 57 is returned as 57.
            val id = database.insert(tableName, null, values)
            if (id > 0) {
                return id.toInt()
            }
        } else {
            // Changes only the row whose Id matches. update returns the number of rows changed, so
            // 0 means no route with this Id exists locally.
            val updated = database.update(tableName, values,
                    "Id = ?", arrayOf(route.id.toString()))

            if (updated > 0) {
                return route.id
            }
        }

        // Reached when the insert failed or when no row matched the update.
        return null
    }

    /**
     * Loads a light Route (ids, name, genre, grade, rating) found by its server id, with a Photo
     * taken from a topo of the route's sector. Returns null when no route has that server id.
     */
    fun getRouteByServerId(serverId: Int): Route? {
        // Both joins are LEFT, so a route without a sector or topo still matches and its photo
        // fields read as null. When the sector has several topos, LIMIT 1 keeps whichever row
        // SQLite returns first, so the photo comes from one of them in no set order.
        val cursor = database.rawQuery("""
      SELECT
        r.Id, 
        r.ServerId,
        r.CragId,
        r.SectorId,
        r.Name, 
        r.Genre, 
        r.Grade, 
        r.Rating,
        t.SmallUrl,
        t.ContentUri 
      FROM $tableName r 
      LEFT JOIN Sector s 
        ON s.Id = r.SectorId
      LEFT JOIN Topo t 
        ON t.SectorId = s.Id 
      WHERE r.ServerId = ? 
      LIMIT 1
      """.trimIndent(), arrayOf(serverId.toString()))

        var route: Route? = null

        // Only the first row is mapped. The Photo fields come from columns 8 and 9 of this SELECT.
        if (cursor.moveToFirst()) {
            route = Route().apply {
                id = cursor.getInt(0)
                this.serverId = cursor.getInt(1)
                cragId = cursor.getInt(2)
                sectorId = cursor.getInt(3)
                name = cursor.getString(4)
                genre = cursor.getString(5)
                grade = cursor.getString(6)
                rating = cursor.getFloat(7)
                // A Photo is set even when no topo joined, so callers get a Photo whose urls may
                // be null.
                photo = Photo().apply {
                    smallUrl = cursor.getString(8)
                    contentUri = cursor.getString(9)
                }
            }
        }

        // Closed before returning on both paths, whether a row was found or not.
        cursor.close()

        return route
    }

    /**
     * Loads the full route for the detail view. When id is given it wins, and the WHERE clause
     * matches the local Id; otherwise serverId is matched against ServerId. cragId is not read
     * from the row: the caller's value is stored on the route and is also used to look up
     * cragName.
     */
    fun getRouteDetails(cragId: Int, id: Int? = null, serverId: Int? = null): Route? {
        // TopoItem links a route to its topos, so a route on two topos gives two rows, and only
        // the first of them is read below. The indices used below follow this SELECT order, from 0
        // for r.Id to 43 for r.ThumbnailUrl.
        val cursor = database.rawQuery("""
      SELECT 
        r.Id, 
        r.ServerId, 
        r.Name, 
        r.Genre, 
        r.Grade, 
        r.GradeInt, 
        r.Rating, 
        r.Ascents, 
        r.Info, 
        t.SmallUrl, 
        t.ContentUri, 
        r.Crimpers, 
        r.Slopers, 
        r.Jugs, 
        r.CragRoute, 
        r.Fingery, 
        r.Powerful, 
        r.Dyno, 
        r.Endurance, 
        r.Technical, 
        r.Mental, 
        r.Roof, 
        r.Overhang, 
        r.Vertical, 
        r.Slab, 
        r.Traverse, 
        r.SitStart, 
        r.TopLastHold, 
        r.TradGearRequired, 
        r.Dangerous, 
        r.EditorsDescription, 
        r.EditorsRating, 
        r.RouteSetter, 
        r.SettingYear, 
        r.Height, 
        r.Pockets, 
        r.Tufas,
        r.UpdatedAt,
        r.GradeInfo,
        r.Beta, 
        r.Editable, 
        r.Deletable,  
        r.Suggestion,
        r.ThumbnailUrl
      FROM $tableName r 
      LEFT JOIN Sector s 
        ON s.Id = r.SectorId 
      LEFT JOIN TopoItem ti 
        ON ti.RouteId = r.Id 
      LEFT JOIN Topo t 
        ON t.Id = ti.TopoId 
      WHERE r.${if (id != null) "Id" else "ServerId"} = ?
      """.trimIndent(), arrayOf((id ?: serverId).toString()))

        var route: Route? = null

        // imageUrl takes ContentUri (index 10) when it is not null, and otherwise falls back to
        // SmallUrl (index 9).
        if (cursor.moveToFirst()) {
            route = Route().apply {
                // Adds one extra lookup per call. cragName is null when no crag has this id.
                cragName = AppDatabase.crags.getCragById(cragId)?.name
                this.id = cursor.getInt(0)
                this.serverId = cursor.getInt(1)
                name = cursor.getString(2)
                genre = cursor.getString(3)
                grade = cursor.getString(4)
                // When the column is NULL, gradeInt keeps its Route default instead of being set
                // to 0.
                if (!cursor.isNull(5)) {
                    gradeInt = cursor.getInt(5)
                }
                rating = cursor.getFloat(6)
                ascentsDone = cursor.getInt(7)
                info = cursor.getString(8)

                // Topo photo url
                imageUrl = cursor.getString(10) ?: cursor.getString(9)

                // Flags
                crimpers = cursor.getInt(11) == 1
                // Flag columns hold integers, and only exactly 1 reads as true.
                slopers = cursor.getInt(12) == 1
                jugs = cursor.getInt(13) == 1
                crack = cursor.getInt(14) == 1
                fingery = cursor.getInt(15) == 1
                powerful = cursor.getInt(16) == 1
                dyno = cursor.getInt(17) == 1
                endurance = cursor.getInt(18) == 1
                technical = cursor.getInt(19) == 1
                mental = cursor.getInt(20) == 1
                roof = cursor.getInt(21) == 1
                overhang = cursor.getInt(22) == 1
                vertical = cursor.getInt(23) == 1
                slab = cursor.getInt(24) == 1
                traverse = cursor.getInt(25) == 1
                sitStart = cursor.getInt(26) == 1
                topLastHold = cursor.getInt(27) == 1
                tradGearRequired = cursor.getInt(28) == 1
                dangerous = cursor.getInt(29) == 1
                editorsDescription = cursor.getString(30)
                editorsRating = cursor.getFloat(31)
                routeSetter = cursor.getString(32)

                // A 0 is treated as not set, so a stored SettingYear of 0 becomes a null
                // settingYear.
                val settingYearValue = cursor.getInt(33)
                settingYear = if (settingYearValue == 0) null else settingYearValue

                // Same rule as above: a Height of 0 becomes null.
                val heightValue = cursor.getInt(34)
                height = if (heightValue == 0) null else heightValue

                pockets = cursor.getInt(35) == 1
                tufas = cursor.getInt(36) == 1
                updatedAt = cursor.getInt(37)
                gradeInfo = cursor.getString(38)
                beta = cursor.getString(39)
                editable = cursor.getInt(40) == 1
                deletable = cursor.getInt(41) == 1
                suggestion = cursor.getInt(42) == 1
                thumbnailUrl = cursor.getString(43)
                // Assigned last, and from the argument, because the SELECT list has no CragId
                // column.
                this.cragId = cragId
            }
        }

        cursor.close()

        return route
    }

    /**
     * Uses the same query and column mapping as getRouteDetails. The only difference is that
     * cragId on the result is taken from the id of the crag looked up by the argument, not from
     * the argument itself.
     */
    fun findRouteDetails(cragId: Int, id: Int? = null, serverId: Int? = null): Route? {
        val cursor = database.rawQuery("""
      SELECT 
        r.Id, 
        r.ServerId, 
        r.Name, 
        r.Genre, 
        r.Grade, 
        r.GradeInt, 
        r.Rating, 
        r.Ascents, 
        r.Info, 
        t.SmallUrl, 
        t.ContentUri, 
        r.Crimpers, 
        r.Slopers, 
        r.Jugs, 
        r.CragRoute, 
        r.Fingery, 
        r.Powerful, 
        r.Dyno, 
        r.Endurance, 
        r.Technical, 
        r.Mental, 
        r.Roof, 
        r.Overhang, 
        r.Vertical, 
        r.Slab, 
        r.Traverse, 
        r.SitStart, 
        r.TopLastHold, 
        r.TradGearRequired, 
        r.Dangerous, 
        r.EditorsDescription, 
        r.EditorsRating, 
        r.RouteSetter, 
        r.SettingYear, 
        r.Height, 
        r.Pockets, 
        r.Tufas,
        r.UpdatedAt,
        r.GradeInfo,
        r.Beta, 
        r.Editable, 
        r.Deletable,  
        r.Suggestion,
        r.ThumbnailUrl
      FROM $tableName r 
      LEFT JOIN Sector s 
        ON s.Id = r.SectorId 
      LEFT JOIN TopoItem ti 
        ON ti.RouteId = r.Id 
      LEFT JOIN Topo t 
        ON t.Id = ti.TopoId 
      WHERE r.${if (id != null) "Id" else "ServerId"} = ?
      """.trimIndent(), arrayOf((id ?: serverId).toString()))

        var route: Route? = null

        if (cursor.moveToFirst()) {
            // The crag is looked up here for its name and again at the end of the block for its
            // id.
            route = Route().apply {
                cragName = AppDatabase.crags.getCragById(cragId)?.name
                this.id = cursor.getInt(0)
                this.serverId = cursor.getInt(1)
                name = cursor.getString(2)
                genre = cursor.getString(3)
                grade = cursor.getString(4)
                if (!cursor.isNull(5)) {
                    gradeInt = cursor.getInt(5)
                }
                rating = cursor.getFloat(6)
                ascentsDone = cursor.getInt(7)
                info = cursor.getString(8)

                // Topo photo url
                imageUrl = cursor.getString(10) ?: cursor.getString(9)

                // Flags
                crimpers = cursor.getInt(11) == 1
                slopers = cursor.getInt(12) == 1
                jugs = cursor.getInt(13) == 1
                crack = cursor.getInt(14) == 1
                fingery = cursor.getInt(15) == 1
                powerful = cursor.getInt(16) == 1
                dyno = cursor.getInt(17) == 1
                endurance = cursor.getInt(18) == 1
                technical = cursor.getInt(19) == 1
                mental = cursor.getInt(20) == 1
                roof = cursor.getInt(21) == 1
                overhang = cursor.getInt(22) == 1
                vertical = cursor.getInt(23) == 1
                slab = cursor.getInt(24) == 1
                traverse = cursor.getInt(25) == 1
                sitStart = cursor.getInt(26) == 1
                topLastHold = cursor.getInt(27) == 1
                tradGearRequired = cursor.getInt(28) == 1
                dangerous = cursor.getInt(29) == 1
                editorsDescription = cursor.getString(30)
                editorsRating = cursor.getFloat(31)
                routeSetter = cursor.getString(32)

                val settingYearValue = cursor.getInt(33)
                settingYear = if (settingYearValue == 0) null else settingYearValue

                val heightValue = cursor.getInt(34)
                height = if (heightValue == 0) null else heightValue

                pockets = cursor.getInt(35) == 1
                tufas = cursor.getInt(36) == 1
                updatedAt = cursor.getInt(37)
                gradeInfo = cursor.getString(38)
                beta = cursor.getString(39)
                editable = cursor.getInt(40) == 1
                deletable = cursor.getInt(41) == 1
                suggestion = cursor.getInt(42) == 1
                thumbnailUrl = cursor.getString(43)
                this.cragId = AppDatabase.crags.getCragById(cragId)?.id!!
            }
        }

        cursor.close()

        return route
    }

    /**
     * Builds a list row for one route by local id, taking the sector id and name from a LEFT JOIN,
     * so a route without a sector still comes back, with a null sector name. routeId is copied
     * from the argument instead of being selected.
     */
    fun getRouteListItem(routeId: Int): RouteListItem? {
        val cursor = database.rawQuery("""
      SELECT 
        r.ServerId,
        r.SyncRequired,
        r.Name, 
        r.Genre, 
        r.Grade, 
        r.Editable, 
        r.Deletable,
        s.Id,
        s.Name
      FROM $tableName r 
      LEFT JOIN Sector s 
        ON s.Id = r.SectorId 
      WHERE r.Id = ?
      LIMIT 1
      """.trimIndent(), arrayOf(routeId.toString()))

        var route: RouteListItem? = null

        // Returns null when no row exists for routeId.
        if (cursor.moveToFirst()) {
            route = RouteListItem().apply {
                this.routeId = routeId
                this.routeServerId = cursor.getInt(0)
                this.syncRequired = cursor.getInt(1)
                this.routeName = cursor.getString(2)
                this.genre = cursor.getString(3)
                this.grade = cursor.getString(4)
                this.editable = cursor.getInt(5) == 1
                this.deletable = cursor.getInt(6) == 1
                this.sectorId = cursor.getInt(7)
                this.sectorName = cursor.getString(8)
            }
        }

        cursor.close()

        return route
    }

    /**
     * Lists every route of a crag in one sector, or the routes with no sector when sectorId is
     * null, in the order SQLite returns them. Returns an empty list when nothing matches.
     */
    fun getRoutesByCragAndSector(cragId: Int, sectorId: Int?): List<Route> {
        val routes = mutableListOf<Route>()

        // In SQL, "= NULL" never matches, so the null case switches to IS NULL. The argument array
        // must then hold one value instead of two, which is why the same test is repeated below.
        // Example: sectorId 5 gives "SectorId = ?" with args [cragId, "5"].
        val cursor = database.rawQuery("""
      SELECT 
        Id, 
        ServerId, 
        Name, 
        Genre, 
        Grade, 
        GradeInt, 
        Rating, 
        Ascents,
        SyncRequired 
      FROM $tableName 
      WHERE CragId = ? AND SectorId ${if (sectorId == null) "IS NULL" else "= ?"}
      """.trimIndent(), if (sectorId == null) {
            arrayOf(cragId.toString())
        } else {
            arrayOf(cragId.toString(), sectorId.toString())
        })

        // moveToFirst is false on an empty result, so the do-while body runs only when there is at
        // least one row.
        if (cursor.moveToFirst()) {
            do {
                routes.add(Route().apply {
                    id = cursor.getInt(0)
                    serverId = cursor.getInt(1)
                    this.cragId = cragId
                    name = cursor.getString(2)
                    genre = cursor.getString(3)
                    grade = cursor.getString(4)
                    if (!cursor.isNull(5)) {
                        gradeInt = cursor.getInt(5)
                    }
                    rating = cursor.getFloat(6)
                    ascentsDone = cursor.getInt(7)
                    syncRequired = cursor.getInt(8)
                })
            } while (cursor.moveToNext())
        }

        cursor.close()
        return routes
    }

    fun getRoutesByTopo(topoId: Int): MutableList<Route> {
        val routes = mutableListOf<Route>()
        // The Ascent join matches on server id and is LEFT, so routes without an ascent still
        // appear, with NULL ascent columns. A route with several Ascent rows appears once per row.
        val cursor = database.rawQuery("""
      SELECT
        r.Id, 
        r.Name, 
        r.Genre, 
        r.Grade, 
        r.GradeInt, 
        r.Info, 
        r.Rating, 
        r.DiscussionCount, 
        r.VideoCount, 
        r.SyncRequired, 
        r.Editable,
        r.Deletable,
        a.RouteServerId, 
        a.SyncRequired, 
        a.IsTodo 
      FROM $tableName r 
      JOIN TopoItem l 
        ON l.RouteId = r.Id 
      JOIN Topo t 
        ON t.Id = l.TopoId 
      LEFT JOIN Ascent a 
        ON a.RouteServerId = r.ServerId 
      WHERE t.Id = ?
      """.trimIndent(), arrayOf(topoId.toString()))

        if (cursor.moveToFirst()) {
            do {
                routes.add(Route().apply {
                    id = cursor.getInt(0)
                    name = cursor.getString(1)
                    genre = cursor.getString(2)
                    grade = cursor.getString(3)
                    if (!cursor.isNull(4)) {
                        gradeInt = cursor.getInt(4)
                    }
                    info = cursor.getString(5)
                    rating = cursor.getFloat(6)
                    discussionCount = cursor.getInt(7)
                    videoCount = cursor.getInt(8)
                    syncRequired = cursor.getInt(9)
                    editable = cursor.getInt(10) == 1
                    deletable = cursor.getInt(11) == 1
                    if (cursor.getInt(12) != 0 && cursor.getInt(13) != 2) {
                        done = if (cursor.getInt(14) == 0) "done" else "todo"
                    }
                })
            } while (cursor.moveToNext())
        }

        cursor.close()
        return routes
    }

    /**
     * Collects every route of a crag whose SyncRequired is above 0, with the sector's server id
     * attached. Sector is an inner join, so routes with no sector are not returned.
     */
    fun getUnsyncedRoutesByCrag(cragId: Int): List<Route> {
        // The SELECT list is built from columns, for example "r.Id,r.SyncRequired,r.ServerId,...",
        // followed by s.ServerId. Cursor positions therefore equal the columns indices, and the
        // sector server id sits at position columns.size.
        val cursor = database.rawQuery("""
      SELECT ${columns.joinToString(",r.", prefix = "r.")},s.ServerId
      FROM $tableName r 
      JOIN Sector s
      ON s.Id = r.SectorId
      JOIN Crag c
      ON c.Id = r.CragId
      WHERE c.Id = ? AND r.SyncRequired > 0
      """.trimIndent(), arrayOf(cragId.toString()))

        val routes = mutableListOf<Route>()

        // The cursor starts before the first row, so moveToNext alone walks every row and skips
        // the loop when the result is empty.
        while (cursor.moveToNext()) {
            routes.add(Route().apply {
                // Each field is read at columns.indexOf(name), a linear search per field and per
                // row. This stays correct if columns is reordered, as long as the names are kept.
                id = cursor.getInt(columns.indexOf("Id"))
                syncRequired = cursor.getInt(columns.indexOf("SyncRequired"))
                serverId = cursor.getInt(columns.indexOf("ServerId"))
                this.cragId = cragId
                sectorId = cursor.getInt(columns.indexOf("SectorId"))
                name = cursor.getString(columns.indexOf("Name"))
                genre = cursor.getString(columns.indexOf("Genre"))
                grade = cursor.getString(columns.indexOf("Grade"))
                if (!cursor.isNull(columns.indexOf("GradeInt"))) gradeInt = cursor.getInt(columns.indexOf("GradeInt"))
                gradeInfo = cursor.getString(columns.indexOf("GradeInfo"))
                beta = cursor.getString(columns.indexOf("Beta"))
                info = cursor.getString(columns.indexOf("Info"))
                rating = cursor.getFloat(columns.indexOf("Rating"))
                ascentsDone = cursor.getInt(columns.indexOf("Ascents"))
                videoCount = cursor.getInt(columns.indexOf("VideoCount"))
                discussionCount = cursor.getInt(columns.indexOf("DiscussionCount"))
                crimpers = cursor.getInt(columns.indexOf("Crimpers")) == 1
                slopers = cursor.getInt(columns.indexOf("Slopers")) == 1
                jugs = cursor.getInt(columns.indexOf("Jugs")) == 1
                pockets = cursor.getInt(columns.indexOf("Pockets")) == 1
                tufas = cursor.getInt(columns.indexOf("Tufas")) == 1
                crack = cursor.getInt(columns.indexOf("CragRoute")) == 1
                fingery = cursor.getInt(columns.indexOf("Fingery")) == 1
                powerful = cursor.getInt(columns.indexOf("Powerful")) == 1
                dyno = cursor.getInt(columns.indexOf("Dyno")) == 1
                endurance = cursor.getInt(columns.indexOf("Endurance")) == 1
                technical = cursor.getInt(columns.indexOf("Technical")) == 1
                mental = cursor.getInt(columns.indexOf("Mental")) == 1
                roof = cursor.getInt(columns.indexOf("Roof")) == 1
                overhang = cursor.getInt(columns.indexOf("Overhang")) == 1
                vertical = cursor.getInt(columns.indexOf("Vertical")) == 1
                slab = cursor.getInt(columns.indexOf("Slab")) == 1
                traverse = cursor.getInt(columns.indexOf("Traverse")) == 1
                sitStart = cursor.getInt(columns.indexOf("SitStart")) == 1
                topLastHold = cursor.getInt(columns.indexOf("TopLastHold")) == 1
                tradGearRequired = cursor.getInt(columns.indexOf("TradGearRequired")) == 1
                dangerous = cursor.getInt(columns.indexOf("Dangerous")) == 1
                editorsDescription = cursor.getString(columns.indexOf("EditorsDescription"))
                editorsRating = cursor.getFloat(columns.indexOf("EditorsRating"))
                routeSetter = cursor.getString(columns.indexOf("RouteSetter"))
                val settingYearValue = cursor.getInt(columns.indexOf("SettingYear"))
                // Only values above 0 are kept here, so negative values also become null, whereas
                // getRouteDetails turns only 0 into null.
                settingYear = if (settingYearValue > 0) settingYearValue else null
                val heightValue = cursor.getInt(columns.indexOf("Height"))
                height = if (heightValue > 0) heightValue else null
                updatedAt = cursor.getInt(columns.indexOf("UpdatedAt"))
                suggestion = cursor.getInt(columns.indexOf("Suggestion")) == 1
                // The sector's server id is the extra column after all route columns
                sectorServerId = cursor.getInt(columns.size)

            })
        }

        cursor.close()
        return routes
    }

    /**
     * Writes 1 or 0 into DiscussionCount for the route with this local Id, replacing any stored
     * count. Nothing changes if no row has that Id.
     */
    fun setDiscussionFlag(routeId: Int, flag: Boolean) {
        val values = ContentValues().apply {
            put("DiscussionCount", if (flag) 1 else 0)
        }

        database.update(tableName, values,
                "Id = ?",
                arrayOf(routeId.toString()))
    }

    // Bulk insertion
    fun insertRoutes(routes: List<Route>, sectorIds: SparseIntArray,
            cragIds: SparseIntArray): SparseIntArray {

        // Inserts routes from the server in bulk. sectorIds and cragIds map server ids to local
        // ids, and the result maps each inserted route's server id to its new local id. Id is left
        // for SQLite to assign, and SyncRequired is not in the list, so of the 47 columns, 45 are
        // written.
        val insertCols = columns.drop(2) // columns without Id and SyncRequired
        // The placeholders come from joinToString with its default ", " separator, one "?" per
        // column, so parameter n binds insertCols[n - 1]. That is why every bind below uses
        // indexOf + 1; for example, ServerId at index 0 binds parameter 1.
        val sql = """
      INSERT INTO $tableName 
      (${insertCols.joinToString(",")}) 
      VALUES(${insertCols.joinToString { "?" }})
      """.trimIndent()

        // All inserts share one transaction, so the batch is written as a whole, or not at all if
        // an exception escapes the loop.
        database.beginTransaction()
        val serverIdToId = SparseIntArray()

        try {
        // A new statement is compiled for each route, and any parameter left unbound stays NULL,
        // which is how absent optional values get stored.
        routes.forEach { route ->
            val statement = database.compileStatement(sql)

            // Required
            statement.bindLong(insertCols.indexOf("ServerId") + 1, route.serverId.toLong())
            // cragIds must hold the crag server id of every route. SparseIntArray.get returns 0
            // for a missing key, and that 0 is what gets bound as CragId.
            statement.bindLong(insertCols.indexOf("CragId") + 1,
                    cragIds.get(route.cragId).toLong())

            // Optionals
            if (route.sectorServerId > 0) {
                // SectorId is bound only for a positive sector server id; otherwise it stays NULL,
                // and getRoutesByCragAndSector finds such rows through IS NULL when called with a
                // null sector.
                statement.bindLong(insertCols.indexOf("SectorId") + 1,
                        sectorIds.get(route.sectorServerId).toLong())
            }

            // Name, genre and grade are always bound, while the nullable text fields below are
            // bound only when they are present.
            statement.bindString(insertCols.indexOf("Name") + 1, route.name)
            statement.bindString(insertCols.indexOf("Genre") + 1, route.genre)
            statement.bindString(insertCols.indexOf("Grade") + 1, route.grade)
            statement.bindLong(insertCols.indexOf("GradeInt") + 1, route.gradeInt.toLong())
            route.gradeInfo?.let { statement.bindString(insertCols.indexOf("GradeInfo") + 1, it) }
            route.beta?.let { statement.bindString(insertCols.indexOf("Beta") + 1, it) }
            route.info?.let { statement.bindString(insertCols.indexOf("Info") + 1, it) }
            statement.bindDouble(insertCols.indexOf("Rating") + 1, route.rating.toDouble())
            statement.bindLong(insertCols.indexOf("Ascents") + 1, route.ascentsDone.toLong())
            statement.bindLong(insertCols.indexOf("VideoCount") + 1, route.videoCount.toLong())
            statement.bindLong(insertCols.indexOf("DiscussionCount") + 1,
                    route.discussionCount.toLong())
            statement.bindLong(insertCols.indexOf("Crimpers") + 1,
                    MapHelpers.booleanToLong(route.crimpers))
            statement.bindLong(insertCols.indexOf("Slopers") + 1,
                    MapHelpers.booleanToLong(route.slopers))
            statement.bindLong(insertCols.indexOf("Jugs") + 1,
                    MapHelpers.booleanToLong(route.jugs))
            statement.bindLong(insertCols.indexOf("Pockets") + 1,
                    MapHelpers.booleanToLong(route.pockets))
            statement.bindLong(insertCols.indexOf("Tufas") + 1,
                    MapHelpers.booleanToLong(route.tufas))
            statement.bindLong(insertCols.indexOf("CragRoute") + 1,
                    MapHelpers.booleanToLong(route.crack))
            statement.bindLong(insertCols.indexOf("Fingery") + 1,
                    MapHelpers.booleanToLong(route.fingery))
            statement.bindLong(insertCols.indexOf("Powerful") + 1,
                    MapHelpers.booleanToLong(route.powerful))
            statement.bindLong(insertCols.indexOf("Dyno") + 1,
                    MapHelpers.booleanToLong(route.dyno))
            statement.bindLong(insertCols.indexOf("Endurance") + 1,
                    MapHelpers.booleanToLong(route.endurance))
            statement.bindLong(insertCols.indexOf("Technical") + 1,
                    MapHelpers.booleanToLong(route.technical))
            statement.bindLong(insertCols.indexOf("Mental") + 1,
                    MapHelpers.booleanToLong(route.mental))
            statement.bindLong(insertCols.indexOf("Roof") + 1,
                    MapHelpers.booleanToLong(route.roof))
            statement.bindLong(insertCols.indexOf("Overhang") + 1,
                    MapHelpers.booleanToLong(route.overhang))
            statement.bindLong(insertCols.indexOf("Vertical") + 1,
                    MapHelpers.booleanToLong(route.vertical))
            statement.bindLong(insertCols.indexOf("Slab") + 1,
                    MapHelpers.booleanToLong(route.slab))
            statement.bindLong(insertCols.indexOf("Traverse") + 1,
                    MapHelpers.booleanToLong(route.traverse))
            statement.bindLong(insertCols.indexOf("SitStart") + 1,
                    MapHelpers.booleanToLong(route.sitStart))
            statement.bindLong(insertCols.indexOf("TopLastHold") + 1,
                    MapHelpers.booleanToLong(route.topLastHold))
            statement.bindLong(insertCols.indexOf("TradGearRequired") + 1,
                    MapHelpers.booleanToLong(route.tradGearRequired))
            statement.bindLong(insertCols.indexOf("Dangerous") + 1,
                    MapHelpers.booleanToLong(route.dangerous))
            route.editorsDescription?.let {
                statement.bindString(insertCols.indexOf("EditorsDescription") + 1,
                        it)
            }
            statement.bindDouble(insertCols.indexOf("EditorsRating") + 1,
                    route.editorsRating.toDouble())
            route.routeSetter?.let { statement.bindString(insertCols.indexOf("RouteSetter") + 1, it) }
            // SettingYear and Height are bound only when above 0, so a missing or 0 value is
            // stored as NULL, which matches the readers that treat 0 as null.
            route.settingYear?.let {
                if (it > 0) {
                    statement.bindLong(insertCols.indexOf("SettingYear") + 1, it.toLong())
                }
            }
            route.height?.let {
                if (it > 0)
                    statement.bindLong(insertCols.indexOf("Height") + 1, it.toLong())
            }
            statement.bindLong(insertCols.indexOf("UpdatedAt") + 1,
                    route.updatedAt.toLong())
            statement.bindLong(insertCols.indexOf("Editable") + 1,
                    MapHelpers.booleanToLong(route.editable))
            statement.bindLong(insertCols.indexOf("Deletable") + 1,
                    MapHelpers.booleanToLong(route.deletable))
            statement.bindLong(insertCols.indexOf("Suggestion") + 1,
                    MapHelpers.booleanToLong(route.suggestion))
            // ThumbnailUrl is written only when a photo with a small image url is present, from
            // getGsonImageUrl.
            route.photo?.getGsonImageUrl("small")?.let {
                // Bound only when the route has a photo and that photo gives a small image url.
                statement.bindString(insertCols.indexOf("ThumbnailUrl") + 1, it)
            }

            // executeInsert returns the new rowid, or -1 when no row was inserted. Rows that are
            // not inserted are left out of the returned map while the batch carries on.
            val index = statement.executeInsert()
            if (index != -1L) {
                // append is cheapest when server ids arrive in ascending order. If a server id
                // repeats, the later local id replaces the earlier one.
                serverIdToId.append(route.serverId, index.toInt())
            }

            statement.clearBindings()
        }

        // Reached only when every route in the loop went through without throwing. endTransaction
        // in the finally block then commits; without this call, it rolls the batch back.
        database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        // Logs how many routes got a local id, which can be fewer than routes.size.
        Timber.i("store routes: %d", serverIdToId.size())

        return serverIdToId
    }
}
