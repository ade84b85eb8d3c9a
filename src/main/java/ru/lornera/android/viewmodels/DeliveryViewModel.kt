/*
 * An empty ViewModel subclass that holds no state and defines no methods.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.ViewModel

class DeliveryViewModel(
): ViewModel() {


}
