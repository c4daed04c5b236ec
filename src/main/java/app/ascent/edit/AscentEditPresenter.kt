/*
 * Connects the ascent edit screen to storage: it validates and saves ascents, forwards deletions,
 * and loads the ascent to edit for a route. Saving and deleting go through AscentsService, whose
 * callbacks report back to the view. showAscent has a CragLoader load the full crag first. Inside
 * the loader's callback it then takes the stored ascent for the route, or builds a new one from
 * the local route row. The loader is created on the first showAscent call and reused afterwards.
 */
package app.ascent.edit

import app.crag.loader.CragDownloadListener
import app.crag.loader.CragLoader
import app.database.AppDatabase
import app.grade.GradeTable
import com.sollevik.sollevik.R
import com.sollevik.sollevik.ascentedit.ActivityAscentEdit
import com.sollevik.sollevik.models.Ascent
import com.sollevik.sollevik.models.Crag
import com.sollevik.sollevik.services.AscentsService

class AscentEditPresenter (private val view: ActivityAscentEdit) {


    private var cragPicker : CragLoader? = null

    /**
     * Returns the grades GradeTable lists for the given genre type.
     */
    fun suggestGenres(genre: String): Array<String> {
        return GradeTable.gradesForType(genre).toTypedArray()
    }



    /**
     * The only check is that an ascent type is set. On failure the errors go to the view, and
     * neither onSaveStart nor the service is called.
     */
    fun validateAndSave(ascent: Ascent, onSaveStart: () -> Unit) {

        val errorMessages = ArrayList<String>()

        if (ascent.ascentType.isNullOrEmpty()) {
            errorMessages.add(view.getString(R.string.ascent_type_not_set))
        }

        if (errorMessages.isNotEmpty()) {
            view.onSaveErrors(errorMessages)
            return
        }

        onSaveStart()

        // A non-null result means the save worked. Otherwise the same list is cleared and refilled
        // with one generic message.
        AscentsService.saveAscent(ascent) {
            if (it != null) {
                this.view.onSaveSuccess()
            }
            else {
                errorMessages.clear()
                errorMessages.add(this.view.getString(R.string.ascent_not_saved))
                this.view.onSaveErrors(errorMessages)
            }
        }

    }


    fun deleteAscent(ascent: Ascent) {
        AscentsService.sendAscentDeletion(ascent) {view.onDeleteResult(it)}

    }

    fun showAscent(cragId: Int, routeId: Int) {
        // Converts the server id to a local id, using 0 when the crag is not stored, and the crag
        // name later falls back to an empty string if no crag is returned.
        val crag = AppDatabase.crags.getCragById(AppDatabase.crags.findIdByServerId(cragId) ?: 0)
        // The listener is created once, together with the loader, and the same loader handles
        // later calls.
        if (this.cragPicker == null) {
            this.cragPicker = CragLoader(object : CragDownloadListener {
                override fun onError() {

                }

                override fun onCragsLoaded(crags: List<Crag>) {
                    val oldAscent = AppDatabase.ascents.findByRouteId(routeId)

                    val isDone = oldAscent != null && !oldAscent.isTodo
                    // With no stored ascent, one is built from the route found by server id; if
                    // that route is also missing, null is passed to the view.
                    val ascent = if (oldAscent == null) {
                        AppDatabase.routes.getRouteByServerId(routeId)
                                ?.let {
                                    Ascent(
                                            routeId,
                                            it.name,
                                            cragId,
                                            crag?.name ?: "",
                                            it.genre,
                                            it.grade,
                                            it.gradeInt,
                                            it.rating,
                                            it.photo.smallUrl
                                    )
                                }
                    }
                    else {
                        oldAscent
                    }



                    view.loadAscent(ascent, isDone)
                }
            }, view)
        }
        // The search gives the crag's server id; the loader takes the local id (0 when not stored).
        this.cragPicker!!.loadFullCrag(AppDatabase.crags.findIdByServerId(cragId) ?: 0, false, false)

    }
}
