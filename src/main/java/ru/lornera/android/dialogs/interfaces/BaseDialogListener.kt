package ru.lornera.android.dialogs.interfaces

/**
 * Common type of the dialog listeners; each dialog casts it to its own listener.
 */
interface BaseDialogListener
