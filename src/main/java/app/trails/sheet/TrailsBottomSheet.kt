/*
 * Shows a bottom sheet with one switch per trail and hands the resulting visibility flags to the
 * activity-scoped CragViewModel when it closes. newInstance packs names and flags into the
 * arguments, onCreate unpacks them, and setupDialog inflates the layout and attaches the adapter.
 * Switch taps write into the shared trailVisibilities array, and onDismiss passes that same array
 * to updateApproachVisibility. The ViewModel comes from the activity's store and factory, so it is
 * the instance the activity itself uses.
 */
package app.trails.sheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crag2.CragViewModel
import com.sollevik.sollevik.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TrailsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Created on first access through the activity's store, so this sheet and its host activity
     * share one CragViewModel.
     */
    private val viewModel: CragViewModel by createViewModelLazy(
        CragViewModel::class,
        storeProducer = ActivityViewModelStoreProvider(this),
        factoryProducer = ActivityViewModelFactoryProvider(this)
    )

    private lateinit var trailsRecycler: RecyclerView
    /**
     * Mutated in place by the switches and sent whole to the ViewModel on dismiss; it must be at
     * least as long as trailNames, or binding throws ArrayIndexOutOfBoundsException.
     */
    private lateinit var trailVisibilities: BooleanArray
    private lateinit var trailNames: Array<String>

    companion object {
        fun newInstance(trailVisibilities: BooleanArray, trailNames: Array<String>): TrailsBottomSheet =
            TrailsBottomSheet().apply {
                arguments = Bundle().apply {
                    putBooleanArray("visibilities", trailVisibilities)
                    putStringArray("names", trailNames)
                }
            }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.setContentView(R.layout.bottomsheet_trails)
        // The layout must contain trailsRecycler, otherwise the non-null assertion throws.
        trailsRecycler = dialog.findViewById(R.id.trailsRecycler)!!
        trailsRecycler.layoutManager = LinearLayoutManager(context)
        trailsRecycler.adapter = TrailsAdapter()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sends the array whether or not anything changed, including when the sheet is dismissed
        // without any taps.
        viewModel.updateApproachVisibility(trailVisibilities)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creating the sheet without newInstance throws here. A missing array falls back to an
        // empty one, which shows no rows.
        val args = arguments ?: throw Exception("No arguments given")
        trailVisibilities = args.getBooleanArray("visibilities") ?: BooleanArray(0)
        trailNames = args.getStringArray("names") ?: emptyArray()
    }

    inner class TrailsAdapter : RecyclerView.Adapter<TrailViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(
                R.layout.item_trail,
                parent,
                false
            )
            return TrailViewHolder(layout)
        }

        /**
         * Row count follows the names, and the flags are read at the same index.
         */
        override fun getItemCount(): Int = trailNames.size

        override fun onBindViewHolder(holder: TrailViewHolder, position: Int) {
            holder.switchView.text = trailNames[position]
            holder.switchView.isChecked = trailVisibilities[position]
        }
    }

    inner class TrailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val switchView: Switch

        init {
            // The root of item_trail must itself be a Switch, or this cast throws
            // ClassCastException.
            switchView = itemView as Switch
            switchView.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (compoundButton.isPressed) {
                    trailVisibilities[adapterPosition] = isChecked
                }
            }
        }
    }
}
