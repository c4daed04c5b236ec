/*
 * Lists topo items as rows with a name and an icon, where each triple holds an icon resource, a
 * name string resource and the initial selection. Tapping a row toggles its entry in the selected
 * array, and in single-select mode it also clears any other selection. The tap then reports the
 * array and rebinds the changed rows, and a selected row shows a check icon instead of its own
 * icon.
 */
package app.route.form

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crag.ViewIds
import com.sollevik.sollevik.R

internal class TopoItemAdapter(private val items: ArrayList<Triple<Int, Int, Boolean>>,
                               private val context: Context,
                               private val multiSelect: Boolean,
                               private val selectionListener: (selected: BooleanArray) -> Unit
) : RecyclerView.Adapter<TopoItemAdapter.TopoItemViewHolder>() {

  /**
   * This array is sized once from items, so items must not change length while the adapter is in
   * use.
   */
  private val selected = items.map { it.third }.toBooleanArray()

  override fun onBindViewHolder(holder: TopoItemViewHolder, position: Int) {
    holder.nameView.text = context.getString(items[position].second)
    if(selected[position]) {
      holder.imageView.setImageResource(R.drawable.ic_check_big)
    } else {
      holder.imageView.setImageResource(items[position].first)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopoItemViewHolder =
      TopoItemViewHolder(LayoutInflater.from(parent.context), parent)

  override fun getItemCount(): Int = items.size

  inner class TopoItemViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
      RecyclerView.ViewHolder(inflater.inflate(R.layout.premium_tag_item, parent, false)) {

    val nameView: TextView = itemView.findViewById(ViewIds.name)
    val imageView: ImageView = itemView.findViewById(ViewIds.image)

    init {
      itemView.setOnClickListener {
        if (!multiSelect) {
          // In single-select mode, with [F,T,F], tapping row 2 clears row 1 and gives [F,F,T].
          // Tapping row 2 again gives all false.
          with(selected.indexOf(true)) {
            if (this != -1 && this != adapterPosition) {
              notifyItemChanged(this)
              selected[this] = false
            }
          }
        }
        selected[adapterPosition] = !selected[adapterPosition]
        selectionListener.invoke(selected)
        notifyItemChanged(adapterPosition)
      }
    }
  }
}
