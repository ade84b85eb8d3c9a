/*
 * Shows one rule's page from its link in a WebView under a fixed toolbar title. init must supply
 * the container id and rule before the view is created. Both the back arrow and the back press
 * path remove this fragment from that container.
 */
package ru.lornera.android.fragments.type.rules

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.webkit.WebView
import ru.lornera.android.R
import ru.lornera.android.domain.models.rules.GetRulesResult
import ru.lornera.android.fragments.BaseFragment

class RuleFragment : BaseFragment() {

    private var containerViewId = 0
    private lateinit var rule: GetRulesResult.Rule

    override fun getLayoutId(): Int = R.layout.rule_fragment

    fun init(containerViewId: Int, rule: GetRulesResult.Rule) {
        this.containerViewId = containerViewId
        this.rule = rule
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        // Scripts are enabled before loadUrl so the page loads with them on.
        requireView().findViewById<WebView>(R.id.wv).also { it.settings.javaScriptEnabled = true }
        requireView().findViewById<WebView>(R.id.wv).loadUrl(rule.link)
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle)
            .setText(R.string.label_action)
        requireView().findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
            goBack()
        }
    }

    /**
     * Removes this fragment and always returns true.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    private fun goBack() {
        // The screen manager is looked up on every call; if it is null nothing is removed.
        mainActivity?.screenManager?.removeFragment(this, containerViewId)
    }
}
