/*
 * Header holder with a static layout and no bound data.
 */
package ru.lornera.android.adapters.my_orders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MyOrdersAdapterHeader(val view: View) : RecyclerView.ViewHolder(view)
