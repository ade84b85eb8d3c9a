package ru.lornera.android.adapters.my_orders

/**
 * View type ids must stay distinct so the header, order rows and bottom map to separate types.
 */
private const val TYPE_HEADER = 0
private const val TYPE_ITEM = 1
private const val TYPE_BOTTOM = 2
