/*
 * Binds one location row by showing the item's formatted name and making the row's container
 * report exactly that item to the listener.
 */
package ru.lornera.android.adapters.profile

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.profile.interfaces.FindLocationClickListener
import ru.lornera.android.domain.models.kladr.KladrResult

class FindLocationAdapterItem(private var view: View) : RecyclerView.ViewHolder(view) {

    fun bind(loc: KladrResult.KladrItem, clickListener: FindLocationClickListener) {
        view.findViewById<TextView>(R.id.city_name).text = loc.formattedName

        // The handler is replaced on every bind, so a reused row reports its current location, not
        // a previous one.
        view.findViewById<ConstraintLayout>(R.id.clickable_container).setOnClickListener {
            clickListener.click(loc)
        }
    }
}
