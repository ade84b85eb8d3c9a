/*
 * Lists location search results from a KladrResult, one row per item, and passes row taps to the
 * listener given at construction. Results are replaced as a whole through setData, and each
 * replacement redraws the full list.
 */
package ru.lornera.android.adapters.profile

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.adapters.profile.interfaces.FindLocationClickListener
import ru.lornera.android.domain.models.kladr.KladrResult
import ru.lornera.android.extensions.inflate

class FindLocationAdapter(private var mClickListener: FindLocationClickListener) :
    RecyclerView.Adapter<FindLocationAdapterItem>() {

    /**
     * The setter calls notifyDataSetChanged, so every assignment refreshes all rows. The list
     * starts empty, which gives an item count of 0.
     */
    private var mData: KladrResult = KladrResult()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    fun setData(data: KladrResult) {
        this.mData = data
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FindLocationAdapterItem {
        return FindLocationAdapterItem(parent.inflate(R.layout.find_location_adapter_item, false))
    }

    override fun onBindViewHolder(holder: FindLocationAdapterItem, position: Int) {
        // A position beyond the current results is left unbound instead of throwing.
        if (mData.size <= position)
            return
        val item: KladrResult.KladrItem = mData[position]
        holder.bind(item, mClickListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
