/*
 * Shows the list of rules and opens a chosen rule in the same container. The adapter starts empty,
 * and onViewCreated asks the view model for currency. Each value of its country data then shows
 * the progress bar and requests the action rules. When rules arrive the list is rebuilt with one
 * title row followed by one row per rule, and the progress bar is hidden on either result or
 * failure. Observers follow the view lifecycle, so they stop when the view is destroyed.
 */
package ru.lornera.android.fragments.type.rules

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.os.Bundle
import org.koin.android.ext.android.inject
import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.adapters.common.interfaces.RuleClickListener
import ru.lornera.android.adapters.rules.RulesListAdapter
import ru.lornera.android.adapters.rules.viewholders.RulesViewHolderType
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.viewmodels.RulesViewModel

class RulesFragment : BaseFragment(), RuleClickListener {

    private var containerViewId = 0
    private var screenManager: ScreenManager? = null
    private lateinit var rulesListAdapter: RulesListAdapter

    /**
     * Resolved from Koin on first use.
     */
    private val viewModel by inject<RulesViewModel>()

    override fun getLayoutId(): Int = R.layout.rules_fragment

    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()
        // Starts with empty view types and rules; the rules observer fills both through update.
        rulesListAdapter = RulesListAdapter(mutableListOf(), mutableListOf(), this)
        requireView().findViewById<RecyclerView>(R.id.rules_list).apply {
            adapter = rulesListAdapter
            setHasFixedSize(true)
        }
        viewModel.fetchCurrency()
        // Rules are requested only from here, so nothing loads until country emits, and every new
        // country value sends another request.
        viewModel.country.observe(viewLifecycleOwner) {
            (activity as MainActivity).showProgressbar()
            viewModel.getActionRules()
        }
        viewModel.rules.observe(viewLifecycleOwner) {
            val viewTypes = mutableListOf<RulesViewHolderType>()
            viewTypes.add(RulesViewHolderType.RULE_TYPE_TITLE)
            // Example: three rules give [TITLE, ITEM, ITEM, ITEM]; a null result gives just
            // [TITLE] with an empty rule list.
            it?.forEach { _ -> viewTypes.add(RulesViewHolderType.RULE_TYPE_ITEM) }
            rulesListAdapter.update(viewTypes, it ?: mutableListOf())
            (activity as MainActivity).hideProgressbar()
        }
        viewModel.rulesFailure.observe(viewLifecycleOwner) {
            (activity as MainActivity).hideProgressbar()
        }
    }

    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    fun setupToolbar() {
        setupBackButton()
    }

    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text =
            getString(R.string.label_rules)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener {
            goBack()
        }
    }

    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * Requires a MainActivity host, as the progress bar calls do.
     */
    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    /**
     * Nothing opens if mainActivity gave no screen manager.
     */
    override fun onCategoryClick(rule: GetRulesResult.Rule) {
        screenManager?.showRuleScreen(containerViewId, rule)
    }

}
