/*
 * Maps the network rules response into a domain list of rules: fromNetwork walks each response
 * entry and converts it through Rule.fromNetwork, which copies the five string fields unchanged.
 */
package ru.lornera.android.domain.models.rules

import ru.lornera.android.data.remote.models.api.rules.GetRulesResponse

/**
 * модель ответов правил магазина
 */
class GetRulesResult : ArrayList<GetRulesResult.Rule>(){


    class Rule (
        val title: String,
        val link: String,
        val geo: String,
        val startAt: String,
        val stopAt: String
    ) {
        companion object {
            fun fromNetwork(response: GetRulesResponse.Rule): Rule {
                // Arguments are positional, so their order must match the constructor's field
                // order.
                return Rule(
                    response.title,
                    response.link,
                    response.geo,
                    response.startAt,
                    response.stopAt,
                )
            }
        }
    }


    companion object {
        fun fromNetwork (response: GetRulesResponse): GetRulesResult {
            val getRulesResult =  GetRulesResult ()
            // Keeps the response order; an empty response yields an empty list.
            response.forEach {
                getRulesResult.add (Rule.fromNetwork(it))
            }
            return getRulesResult
        }
    }
}
