/*
 * Tracks jobs started through startJob and cancels any still active when the ViewModel is cleared,
 * so its work stops with it.
 */
package ru.lornera.android.architecture.live

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job

abstract class CoroutineViewModel : ViewModel() {

    private val jobs = ArrayList<Job>()

    protected fun startJob(job: () -> Job) {
        jobs += job()
    }

    override fun onCleared() {
        jobs.forEach {
            if (it.isActive) it.cancel()
        }
        jobs.clear()
        super.onCleared()
    }

    fun getActiveJobsCount() = jobs.count { it.isActive }
}
