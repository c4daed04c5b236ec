/*
 * Shows a dialog listing the climbers who liked a crag, read from the local database. It must be
 * created through newInstance, because onCreateDialog reads the crag id and name from the
 * arguments bundle that newInstance fills. Each like is mapped to a SearchClimber with zeroed
 * counts and an empty detail string so that ClimberAdapter can display it.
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
import com.sollevik.sollevik.R
import com.sollevik.sollevik.models.gson.SearchClimber

class LikesDialogFragment : DialogFragment() {
    private var cragId = 0

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        // Only a missing arguments bundle throws here; a bundle without the key makes getInt
        // return 0.
        cragId = arguments?.run {
            getInt("cragId")
        } ?: throw IllegalStateException("cragId cannot be null")
        val builder = AlertDialog.Builder(activity)

        val view = View.inflate(activity, R.layout.dialog_likes, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val likesAdapter =
            recyclerView.resources.let { ClimberAdapter(it) }

        // The likes are read synchronously while the dialog is being built, so the list reflects
        // the database at the moment the dialog opens.
        likesAdapter.updateClimbers(AppDatabase.cragLikes.getLikes(cragId)
            .map { SearchClimber(it.climberId, it.climberName, it.photoUrl, 0, 0, 0, "") })
        recyclerView.adapter = likesAdapter
        val cragName = arguments?.getString("cragName")
        builder.setTitle(getString(R.string.dialog_likes_title, cragName))
        builder.setView(view)
        return builder.create()
    }

    companion object {
        fun newInstance(cragId: Int, cragName: String): LikesDialogFragment {
            val fragment = LikesDialogFragment()
            val bundle = Bundle()
            bundle.putInt("cragId", cragId)
            bundle.putString("cragName", cragName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
