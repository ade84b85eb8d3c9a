/*
 * Screen view model that adds no state or behavior to its base.
 */
package ru.lornera.android.viewmodels

import ru.lornera.android.architecture.live.CoroutineViewModel

class ServerErrorViewModel: CoroutineViewModel() {
}
