/*
 * Shows countries in a RecyclerView, each row holding a flag text and the country's name, and
 * reports taps to a ChooseCountryListener. The adapter uses the caller's MutableList as its data;
 * onBindViewHolder hands each row's country and the listener to Country_Holder.bind, which fills
 * the views and sets the click.
 */
package ru.lornera.android.adapters.choose_country

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.extensions.inflate
import ru.lornera.android.fragments.interfaces.ChooseCountryListener
import ru.lornera.android.utils.CountryFlags

internal class ChooseCountryListAdapter(
    private val itemList: MutableList<CountriesResult.Country>,
    private val chooseCountryListener: ChooseCountryListener
    ) : RecyclerView.Adapter<ChooseCountryListAdapter.Country_Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Country_Holder {
        val itemView = parent.inflate(R.layout.choose_country_list_item, false)
        return Country_Holder(itemView)
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: Country_Holder, position: Int) {
        holder.bind(itemList[position], chooseCountryListener)
    }

    /**
     * Clears and refills the same list object the constructor received, so the caller's reference
     * sees the new items too; notifyDataSetChanged then rebinds every visible row.
     */
    fun update(items: List<CountriesResult.Country>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    class Country_Holder(v: View) : RecyclerView.ViewHolder(v) {
        private var country: CountriesResult.Country? = null

        fun bind(country: CountriesResult.Country, chooseCountryListener: ChooseCountryListener) {
            this.country = country
            itemView.findViewById<TextView>(R.id.choose_country_list_item_ImageView).text =
                CountryFlags.getCountryFlagByCountryCode(country.iso)
            itemView.findViewById<TextView>(R.id.choose_country_list_item_TextView).text =
                country.name
            // Set again on every bind, so a recycled holder reports the country it shows now
            // rather than an earlier one.
            itemView.setOnClickListener { chooseCountryListener.onChooseCountry(country) }
        }
    }
}
