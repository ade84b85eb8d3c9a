/*
 * Shows product parameters as name-and-value rows with alternating background colours.
 * onBindViewHolder picks the colour for each row from its position and the invert flag, then the
 * holder applies it and fills in both texts. The flag swaps which rows, even or odd, get the
 * highlight colour.
 */
package ru.lornera.android.adapters.product_details

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.lornera.android.R
import ru.lornera.android.domain.models.products.ProductParam
import ru.lornera.android.extensions.inflate

class ProductDetailsParamsListAdapter(
    private val params: ArrayList<ProductParam>,
    private val should_Invert_Bg_Colors: Boolean)
    : RecyclerView.Adapter<ProductDetailsParamsListAdapter.ParamHolder>() {

    //ParamHolder
    class ParamHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var param: ProductParam? = null

        /**
         * Receives a colour resource ID rather than a colour value, and resolves it through the
         * row's context.
         */
        fun bind(item_BgColor_ResId: Int, param: ProductParam) {

            //Grab values
            this.param = param

            //Set backgound
            val bgColor = ContextCompat.getColor(this.itemView.context, item_BgColor_ResId)
            // Set on every bind because holders are reused, so a row would otherwise keep the
            // colour of its previous position.
            this.itemView.setBackgroundColor(bgColor)

            //NAME
            itemView.findViewById<TextView>(R.id.product_details_paramItem_Name_TextView).text = param.name

            //VALUE
            itemView.findViewById<TextView>(R.id.product_details_paramItem_Value_TextView).text = param.value
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParamHolder {
        // Passing false leaves attaching the view to the RecyclerView itself.
        val view = parent.inflate(R.layout.product_details_param_list_item, false)
        return  ParamHolder(view)
    }

    override fun getItemCount(): Int = params.size

    override fun onBindViewHolder(holder: ParamHolder, position: Int) {

        // With the flag false, positions 0, 2 and 4 are highlighted; with it true, positions 1, 3
        // and 5 are, and the rest are white.
        val should_Highlight_This_Row =

            if (should_Invert_Bg_Colors) //Invert
                (position % 2 != 0)
            else
            //Normal
                (position % 2 == 0)

        //Choose bg
        val item_BgColor_ResId =  if (should_Highlight_This_Row)
            R.color.product_details_params_list_item_bg_color
        else
            R.color.white


        //Bind
        val param = this.params[position]
        // The holder only applies what it is given, so the striping depends entirely on this
        // method.
        holder.bind(item_BgColor_ResId, param)
    }

}
