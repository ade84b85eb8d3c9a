package ru.lornera.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.rules.GetRulesParams
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.usecase.GetRules

class RulesViewModel(private val appSettingsRepository: AppSettingsRepository, private val getRules: GetRules): CoroutineViewModel() {
    val country = MutableLiveData<CountriesResult.Country>()
    val rules = MutableLiveData<GetRulesResult>()
    val rulesFailure = MutableLiveData<Failure>()

    /**
     * Loads the saved country whose iso getActionRules sends. The load is asynchronous: call
     * getActionRules once country is set (RulesFragment does it from the country observer), or
     * rules fall back to the default.
     */
    fun fetchCurrency() {
        viewModelScope.launch {
            country.value = appSettingsRepository.fetchAppSettings()
        }
    }

    fun getActionRules() {
        startJob {
            // Until fetchCurrency has set a country, the rules are requested for "ru".
            getRules.invoke(GetRulesParams(country.value?.iso?: "ru")) { it.result(::getRulesSuccess, ::getRulesFailure) }
        }
    }

    private fun getRulesSuccess(result: GetRulesResult) {
        rules.value = result
    }

    private fun getRulesFailure(failure: Failure) {
        rulesFailure.value = failure
    }
}
