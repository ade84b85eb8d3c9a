/*
 * Filters touch events so that only an ACTION_DOWN counts as handled, logging each event; a second
 * ACTION_DOWN in a row is rejected and resets the remembered action.
 */
package ru.lornera.android.helpers.ui

import android.view.MotionEvent
import ru.lornera.android.utils.logging.LogUtils

class MotionEventProcessor {

    private var lastTypeEvent = MotionEvent.ACTION_CANCEL

    fun process(moveEvent: MotionEvent) : Boolean{
        LogUtils.dFile("UI", "card: $moveEvent")
        // Example: DOWN, DOWN, DOWN gives true, false, true.
        return if( lastTypeEvent == MotionEvent.ACTION_DOWN && moveEvent.action == MotionEvent.ACTION_DOWN){
            // Два ACTION_DOWN подряд: сбрасываем состояние и не обрабатываем событие
            lastTypeEvent = MotionEvent.ACTION_CANCEL
            false
        } else {
            lastTypeEvent = moveEvent.action
            moveEvent.action == MotionEvent.ACTION_DOWN
        }
    }
}
