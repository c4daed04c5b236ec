/*
 * Shows a dialog listing a crag's public ascents from the local database, reusing the likes layout
 * and ClimberAdapter. Each ascent becomes a SearchClimber whose details string joins the route
 * name, a grade label and the elapsed time. It must be created through newInstance, since
 * onCreateDialog reads the crag id from the arguments it sets.
 */
package app.access.status

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.climber.addmember.ClimberAdapter
import app.database.AppDatabase
import app.grade.DateUtils
import app.grade.GradeTable
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.gson.SearchClimber
import org.joda.time.DateTime

class PublicAscentsDialogFragment : DialogFragment() {
    private var cragId = 0

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        // Throws only when the arguments bundle is null; a missing key yields id 0.
        cragId = arguments?.run {
            getInt("cragId")
        } ?: throw IllegalStateException("cragId cannot be null")
        val builder = AlertDialog.Builder(activity)

        val view = View.inflate(activity, R.layout.dialog_likes, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The second argument is a lambda returning each climber's details, which carries the
        // route, grade and time text built below.
        val ascentsAdapter =
            recyclerView.resources.let { ClimberAdapter(it, { climber -> climber.details }) }

        ascentsAdapter.updateClimbers(AppDatabase.publicAscents.loadPublicAscents(cragId)
            .map {
                // Joda parses createdAt, and whole epoch seconds are taken from its millis, for
                // example 1,700,000,000,123 ms becomes 1,700,000,000.
                val createdAtSeconds = DateTime(it.createdAt).millis.div(1000).toInt()

                val elapsed = DateUtils.formatElapsed(
                    createdAtSeconds,
                    false
                )
                // A stored numeric grade of null or 0 counts as absent, so the grade is recomputed
                // from the text grade's points. A genre of null defaults to "Sport" in both
                // branches.
                val grade =
                    if (it.routeGradeInt == null || it.routeGradeInt == 0) {
                        val points = GradeTable.pointsForGrade(it.routeGrade)
                        GradeTable.getGrade(points, it.routeGenre ?: "Sport")
                    }
                    else {
                        GradeTable.getGrade(it.routeGradeInt!!, it.routeGenre ?: "Sport")
                    }

                // The details string reads like "Route, grade, elapsed".
                SearchClimber(
                    it.climberId,
                    it.climberName, it.climberPhotoUrl, 0, 0, 0,
                    it.routeName + ", " + grade + ", " + elapsed)
            })
        recyclerView.adapter = ascentsAdapter
        builder.setTitle(R.string.dialog_public_ascents_title)
        builder.setView(view)
        return builder.create()
    }

    companion object {
        fun newInstance(cragId: Int): PublicAscentsDialogFragment {
            val fragment = PublicAscentsDialogFragment()
            val bundle = Bundle()
            bundle.putInt("cragId", cragId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
