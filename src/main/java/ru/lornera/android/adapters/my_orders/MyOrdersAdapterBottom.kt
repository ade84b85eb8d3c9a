/*
 * Footer holder that writes the given phone number into its text view.
 */
package ru.lornera.android.adapters.my_orders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R

class MyOrdersAdapterBottom(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(phone: String) {
        view.findViewById<TextView>(R.id.txt_phone).text = phone
    }
}
