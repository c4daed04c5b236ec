/*
 * Binds a list of strings to RecyclerView rows inflated from one layout, putting each string in
 * both the row's text view and its icon view. When a click callback is given, tapping a row
 * reports that row's position. With no callback, no click listener is set.
 */
package app.climber.addmember

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollevik.sollevik.R

class BasicItemAdapter(val items: List<String>, val onItemClick: ((Int) -> Unit)?) :
    RecyclerView.Adapter<BasicItemAdapter.BasicViewHolder>() {

    override fun onBindViewHolder(holder: BasicViewHolder, position: Int) {
        holder.textView.text = items[position]
        holder.iconView.text = items[position]
        onItemClick?.let {
            holder.itemView.setOnClickListener {
                onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_basic, parent, false)
        return BasicViewHolder(view)
    }

    override fun getItemCount() = items.size

    class BasicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text_view)
        val iconView: TextView = itemView.findViewById(R.id.icon)
    }
}
