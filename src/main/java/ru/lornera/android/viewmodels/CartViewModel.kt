/*
 * An empty ViewModel that adds no state or methods to its base class.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.ViewModel

class CartViewModel : ViewModel()
