package ru.lornera.android.helpers

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [padding] px between the cells of a grid, none on its outer left and right edges.
 */
class MoreProducts_GridItem_Decoration(private val padding: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        outRect.left = column * padding / spanCount
        outRect.right = padding - (column + 1) * padding / spanCount
        if (position >= spanCount) outRect.top = padding
    }
}
