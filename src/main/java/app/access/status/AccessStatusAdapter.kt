/*
 * Shows each access status as a list row with a capitalized title and a description beneath it.
 * The adapter's own list holds only the status names, while getView reads both name and
 * description from AccessStatusList by position. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package app.access.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.sollevik.sollevik.R

class AccessStatusAdapter(context: Context, resource: Int) :
    ArrayAdapter<String>(context, resource, AccessStatusList.STATUSES.map { it.first }) {
    var currentHolder: ViewHolder? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater: LayoutInflater = LayoutInflater.from(getContext())
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_item, null)
            currentHolder = ViewHolder()
            currentHolder!!.title = convertView.findViewById(R.id.title)
            currentHolder!!.subtitle = convertView.findViewById(R.id.subtitle)
            convertView.tag = currentHolder
        } else {
            // A recycled row already carries the holder made when it was inflated, so the view
            // lookups are skipped.
            currentHolder = convertView.tag as ViewHolder
        }

        currentHolder?.run {
            title.text = AccessStatusList.STATUSES[position].first.capitalize()
            subtitle.text = AccessStatusList.STATUSES[position].second
        }

        return convertView!!
    }

    inner class ViewHolder {
        lateinit var title: TextView
        lateinit var subtitle: TextView
    }
}
