/*
 * Shows an information menu of six tappable rows and sends each tap to a ScreenManager screen.
 * Every row is a container holding the same child ids: img_main, img_back and txt_caption.
 * onViewCreated takes the ScreenManager from the host activity, sets the toolbar title and back
 * handler, wires the six click listeners, and then fills each row's icons and caption. The id
 * passed to init is the one goBack later hands to removeFragment, so if init is never called that
 * id stays 0. All navigation goes through a nullable ScreenManager, so taps do nothing when the
 * activity supplied none.
 */
package ru.lornera.android.fragments.type.info

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import ru.lornera.android.R
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.MainActivity_Container_Type
import ru.lornera.android.navigation.ScreenManager
import ru.lornera.android.utils.logging.LogUtils

class InfoFragment : BaseFragment() {

    /**
     * Id of the container this fragment was placed in. It is set only by init and read only by
     * goBack.
     */
    private var containerViewId = 0
    /**
     * Copied from the host activity in onViewCreated. When mainActivity is null this stays null,
     * and every row and the back button then do nothing.
     */
    private var screenManager: ScreenManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtils.dFile("InfoFragment", "onViewCreated()")
        super.onViewCreated(view, savedInstanceState)

        // Listeners read this field when tapped, not when they are attached, so setting it here
        // before wiring them is enough.
        screenManager = mainActivity?.screenManager

        setupToolbar()

        requireView().findViewById<View>(R.id.container_shipping).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screenManager?.showDeliveryScreen()
                }
            })
        }

        requireView().findViewById<View>(R.id.container_term_of_use).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This is the only row that passes a target container, the profile container,
                    // and a flag. The other rows call their show methods with no arguments.
                    screenManager?.showTermsScreen(MainActivity_Container_Type.Profile_Container.containerViewId, true)
                }
            })
        }

        requireView().findViewById<View>(R.id.container_conditions).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screenManager?.showConditionsScreen()
                }
            })
        }

        requireView().findViewById<View>(R.id.container_how_get_size).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screenManager?.showGetSizeScreen()
                }
            })
        }

        requireView().findViewById<View>(R.id.container_qa).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screenManager?.showFaqScreen()
                }
            })
        }

        requireView().findViewById<View>(R.id.container_rules).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    screenManager?.showRulesScreen()
                }
            })
        }

        // From here on, the shared child ids are looked up inside each row's own container, so
        // img_main, img_back and txt_caption resolve to different views per row. Both images of a
        // row get the same drawable.
        requireView()
            .findViewById<View>(R.id.container_shipping)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_deliver2)

        requireView()
            .findViewById<View>(R.id.container_shipping)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_deliver2)

        requireView()
            .findViewById<View>(R.id.container_shipping)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_shipping_and_payment)


        requireView()
            .findViewById<View>(R.id.container_term_of_use)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_user_aggr)

        requireView()
            .findViewById<View>(R.id.container_term_of_use)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_user_aggr)

        requireView()
            .findViewById<View>(R.id.container_term_of_use)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_term_of_use)

        // Tightens this caption by -0.05 em. The shipping, QA and rules captions keep the spacing
        // set by the layout.
        requireView()
            .findViewById<View>(R.id.container_term_of_use)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .also {
                it.setLetterSpacing(-0.05f)
            }





        requireView()
            .findViewById<View>(R.id.container_conditions)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_trade_conditions)

        requireView()
            .findViewById<View>(R.id.container_conditions)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_trade_conditions)

        // Here spacing is set before the text, unlike the term-of-use row. This is harmless,
        // because setText does not reset letter spacing.
        requireView()
            .findViewById<View>(R.id.container_conditions)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .also {
                it.setLetterSpacing(-0.05f)
            }

        requireView()
            .findViewById<View>(R.id.container_conditions)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_term_of_sale)






        requireView()
            .findViewById<View>(R.id.container_how_get_size)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_define_size)

        requireView()
            .findViewById<View>(R.id.container_how_get_size)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_define_size)

        requireView()
            .findViewById<View>(R.id.container_how_get_size)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_how_get_size)

        requireView()
            .findViewById<View>(R.id.container_how_get_size)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .also {
                // This caption is tightened more than the others, by -0.07 em against -0.05 em for
                // the two earlier rows.
                it.setLetterSpacing(-0.07f)
            }






        requireView()
            .findViewById<View>(R.id.container_qa)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_about)

        requireView()
            .findViewById<View>(R.id.container_qa)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_about)

        requireView()
            .findViewById<View>(R.id.container_qa)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_qa)






        requireView()
            .findViewById<View>(R.id.container_rules)
            .findViewById<ImageView>(R.id.img_main)
            .setImageResource(R.drawable.ic_rules)

        requireView()
            .findViewById<View>(R.id.container_rules)
            .findViewById<ImageView>(R.id.img_back)
            .setImageResource(R.drawable.ic_rules)

        requireView()
            .findViewById<View>(R.id.container_rules)
            .findViewById<AppCompatTextView>(R.id.txt_caption)
            .setText(R.string.label_rules)
    }

    /**
     * Records the container holding this fragment so that goBack removes it from the right place.
     * It should be called before the user can press back.
     */
    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    /**
     * Uses requireView, so it can only run once the view exists, as it does from onViewCreated.
     */
    fun setupToolbar() {
        setupBackButton()
    }

    /**
     * Sets the toolbar title to the info label and makes the back wrapper close this fragment.
     * requireView throws if this is called before the view is created.
     */
    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).apply {
            text = getString(R.string.label_info)
        }

        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    goBack()
                }
            })
        }
    }

    /**
     * Removes this fragment from containerViewId through ScreenManager. This does nothing when the
     * manager is null.
     */
    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * The layout must contain the toolbar views and all six row containers with their children.
     * Otherwise the lookups in onViewCreated return null and the chained calls throw.
     */
    override fun getLayoutId(): Int {
        return R.layout.info_fragment
    }
}
