/*
 * Looks up an order's delivery state by id and publishes it through two LiveData fields. Callers
 * run search, and the handlers either post the state to deliveryResponse or clear it and post the
 * failure. Because the instance is shared, each screen should call stopObserving when it leaves.
 */
package ru.lornera.android.viewmodels

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.delivery.GetDeliveryStateParams
import ru.lornera.android.domain.models.delivery.GetDeliveryStateResult
import ru.lornera.android.usecase.GetDeliveryState

class TrackOrderViewModel(private val getDeliveryState: GetDeliveryState): CoroutineViewModel() {
    val deliveryResponse = MutableLiveData<GetDeliveryStateResult?>()
    val deliveryResponseFailure = MutableLiveData<Failure>()

    /**
     * This view model is shared: a screen that has moved on stops hearing order states.
     */
    fun stopObserving(owner: LifecycleOwner) {
        deliveryResponse.removeObservers(owner)
        deliveryResponseFailure.removeObservers(owner)
    }

    fun search(orderId: String) {
        startJob {
            getDeliveryState.invoke(GetDeliveryStateParams(orderId)) { it.result(::getDeliverySuccess, ::getDeliveryFailure) }
        }
    }

    private fun getDeliverySuccess(result: GetDeliveryStateResult?) {
        deliveryResponse.value = result
    }

    private fun getDeliveryFailure(failure: Failure) {
        // The state is cleared first so a screen never shows an earlier order's state next to the
        // new failure.
        deliveryResponse.value = null
        deliveryResponseFailure.value = failure
    }
}
