/*
 * Shows a help screen on how to work out ring, chain and bracelet sizes, built as one HTML page
 * and loaded into a WebView. When the view is created, the fragment first picks up the screen
 * manager from its host activity, then sets the toolbar title and back button, shows the bottom
 * navigation bar and fills the WebView. The back button removes the fragment from the container
 * whose ID was passed to init, so init should be called before the user can go back.
 */
package ru.lornera.android.fragments.type.terms_and_conditions

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import ru.lornera.android.R
import ru.lornera.android.activities.MainActivity
import ru.lornera.android.fragments.BaseFragment
import ru.lornera.android.navigation.ScreenManager

class GetSizeFragment : BaseFragment() {

    /**
     * Container ID given to init and later passed to removeFragment; it stays 0 if init is never
     * called.
     */
    private var containerViewId: Int = 0
    /**
     * Stays null until setupScreenManager runs, and stays null if mainActivity yields null, in
     * which case goBack does nothing.
     */
    private var screenManager: ScreenManager? = null

    /**
     * Order matters: setupScreenManager runs before setupToolbar wires the back button, so a click
     * already finds the manager. All view lookups use requireView, which is valid here because the
     * view already exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenManager()
        setupToolbar()
        setupBottomNavBar()

        // WebView
        val vwInquiries = requireView().findViewById<WebView>(R.id.vw_get_size)

        // The settings object belongs to this WebView, so the change affects only this page.
        val webSettings = vwInquiries.settings
        webSettings.javaScriptEnabled = true

        // Поддержка HTML разметки
        val vwText = "<html><body><span style=\"color: rgb(80, 80, 80)\">"
        val vwText1 = "Как определить размер украшения?"
        val vwText2 = "Как определить размер кольца?"
        // Long texts are split into concatenated literals, sometimes mid-word, to keep source
        // lines short; the pieces join with no added space.
        val vwText3 = "Существует несколько способов определения размера кольца. Первый – при помощи нити или бумажной ленты. А второй при помощи уже имеющего" +
                "ся кольца."
        val vwText4 = "В первом случае Вам необходимо взять нить из какого-нибудь натурального материала, чтобы она не растягивалась или же кусочек бумажной" +
                " ленты около 10 см в ширину. Вам следует обмотать палец, размер которого Вы хотите узнать, 5 раз. Не стоит наматывать слишком туго либо так," +
                " чтобы нить провисала. Когда Вы обмотали палец, Вам следует скрестить оба конца нити и пометить место, где они пересекаются (ну или просто отр" +
                "езать концы). Затем возьмите линейку и измерьте длину нити, а получившееся значение разделите на 5 (по числу витков), а потом на 3,14."
        val vwText5 = "Или же возьмите бумагу и плотно обмотайте палец один раз и отметьте в месте, где бумага пересекается. Потом можете измерять длину линейко" +
                "й и делить на 3,14."
        val vwText6 = "Затем в нижеприведенной таблице найдите значение, близкое к тому, что получилось у Вас после того, как Вы провели расчеты. Если значение н" +
                "е точное, нужно округлять в большую сторону. Размеры указаны, как в русской, так и в американской версии."
        val vwText7 = "Также Вы можете взять одно из Ваших старых колец и измерить его диаметр с помощью линейки и затем сравнить со значениями в данной таблице."
        // HTML table with three columns per row: diameter in millimetres, Russian size and US
        // size, in order of increasing diameter. The newlines inside it are plain whitespace in
        // HTML and do not break lines on screen.
        val vwText8 = "\n<table>\n<tr><th>Диаметр (мм)</th><th>Российский размер</th><th>Американский размер</th></tr>\n<tr align=\"center\"><td>12,45</td>" +
                "<td>12 1/2 RU</td><td>1 US</td></tr>\n<tr align=\"center\"><td>12,85</td><td>13 RU</td><td>1,5 US</td></tr>\n<tr align=\"center\"><td>13,26" +
                "</td><td>13 1/2 RU</td><td> 2 US</td></tr>\n<tr align=\"center\"><td>13,67</td><td>13 3/4 RU</td><td> 2,5 US</td></tr>\n<tr align=\"center\">" +
                "<td>14,07</td><td>14 RU</td><td>3 US</td></tr>\n<tr align=\"center\"><td>14,48</td><td>14 1/2 RU</td><td> 3,5 US</td></tr>\n<tr align=\"center" +
                "\"><td>14,88</td><td>15 RU</td><td>4 US</td></tr>\n<tr align=\"center\"><td>15,29</td><td>15 1/2 RU</td><td> 4,5 US</td></tr>\n<tr align=\"" +
                "center\"><td>15,7</td><td> 15 3/4 RU</td><td> 5 US</td></tr>\n<tr align=\"center\"><td>16,1</td><td> 16 RU</td><td>5,5 US</td></tr>\n<tr al" +
                "ign=\"center\"><td>16,51</td><td>16 1/2 RU</td><td> 6 US</td></tr>\n<tr align=\"center\"><td>16,92</td><td>17 RU</td><td>6,5 US</td></tr>\n<" +
                "tr align=\"center\"><td>17,32</td><td>17 1/4 RU</td><td> 7 US</td></tr>\n<tr align=\"center\"><td>17,73</td><td>17 3/4 RU</td><td> 7,5 US<" +
                "/td></tr>\n<tr align=\"center\"><td>18,14</td><td>18 RU</td><td>8 US</td></tr>\n<tr align=\"center\"><td>18,54</td><td>18 1/2 RU</td><td> 8" +
                ",5 US</td></tr>\n<tr align=\"center\"><td>18,95</td><td>19 RU</td><td>9 US</td></tr>\n<tr align=\"center\"><td>19,35</td><td>19 1/2 RU</t" +
                "d><td> 9,5 US</td></tr>\n<tr align=\"center\"><td>19,76</td><td>20 RU</td><td>10 US</td></tr>\n<tr align=\"center\"><td>20,17</td><td>20 1/4 RU" +
                "</td><td> 10,5 US</td></tr>\n<tr align=\"center\"><td>20,57</td><td>20 3/4 RU</td><td> 11 US</td></tr>\n<tr align=\"center\"><td>20,98</td" +
                "><td>21 RU</td><td>11,5 US</td></tr>\n<tr align=\"center\"><td>21,39</td><td>21 1/4 RU</td><td> 12 US</td></tr>\n<tr align=\"center\"><t" +
                "d>21,79</td><td>21 3/4 RU</td><td> 12,5 US</td></tr>\n<tr align=\"center\"><td>22,2</td><td> 22 RU</td><td>13 US</td></tr>\n<tr align=\"c" +
                "enter\"><td>22,61</td><td>22 1/2 RU</td><td> 13,5 US</td></tr>\n<tr align=\"center\"><td>23,01</td><td>23 RU</td><td>14 US</td></tr>\n" +
                "<tr align=\"center\"><td>23,42</td><td>23 1/2 RU</td><td> 14,5 US</td></tr>\n<tr align=\"center\"><td>23,83</td><td>23 3/4 RU</td><td> " +
                "15 US</td></tr>\n<tr align=\"center\"><td>24,23</td><td>24 1/4 RU</td><td> 15,5 US</td></tr>\n<tr align=\"center\"><td>24,64</td><td>24 1/2 " +
                "RU</td><td> 16 US</td></tr>\n<tr align=\"center\"><td>25,2</td><td> 25 RU</td><td>16,5 US</td></tr>\n<tr align=\"center\"><td>25,62</td>" +
                "<td>25 1/2 RU</td><td> 17 US</td></tr>\n<tr align=\"center\"><td>26,03</td><td>26 RU</td><td>17,5 US</td></tr>\n<tr align=\"center\"><td>2" +
                "6,45</td><td>26 1/2 RU</td><td> 18 US</td></tr>\n</table>"
        // Heading of the chain section; vwText10 uses an inline br tag to split its two
        // paragraphs.
        val vwText9 = "Как определить размер цепочки?"
        val vwText10 = "Чтобы определить желаемую длину цепочки нужно взять нить или тонкую бечевку, обмотать вокруг шеи и зафиксировать в таком положении, в кот" +
                "ором Вы бы хотели, чтобы находилась цепочка. Затем прикладываем нить на линейку и измеряем, округляя размер до 5 см в большую сторону.\n<br" +
                "/>Для правильного выбора цепочки необходимо помнить, что красоту Вашей шеи подчеркнет цепочка длиной 45 см, такие цепочки лучше всего подходят " +
                "для того, чтобы носить на них крестик либо подвеску. Длина в 50-55 см подчеркнет зону декольте, а цепочки длиной более 60 см зачастую носят " +
                "в два ряда."
        // Heading of the bracelet section, followed by the bracelet advice in vwText12 to
        // vwText16.
        val vwText11 = "Как узнать длину браслета?"
        val vwText12 = "Для того, чтобы правильно выбрать длину браслета, необходимо взять сантиметр и обернуть его вокруг кисти на уровне, на котором Вы хотите носить изделие."
        val vwText13 = "Не забывайте: удобное использование изделия не имеет в виду чересчур интенсивный обхват запястья браслетом, и ни в коем случае браслет не должен сдавливать кровеносные сосуды."
        val vwText14 = "Если Вы хотите носить браслет на запястье, нужно следовать следующему правилу: расстояние между рукой и браслетом – должно равняться ширине одного пальца. Прибавьте размер обхвата кисти рук к толщине одного пальца – Ваш идеальный размер ювелирного изделия."
        val vwText15 = "При выборе браслета необходимо брать во внимание размеры запястья руки. Для небольшого запястья подойдут элегантные браслеты небольших размеров. В то время, как на широких запястьях гармонично будут смотреться украшения крупных размеров."
        val vwText16 = "Также существует такое понятие, как «регулируемая длина», это значит, что дорожка из звеньев заканчивается такой застежкой, которая позволяет удлинить изделие. Зачастую длину можно увеличить на 2-3 см."
        // Parts are joined in order with two br tags between them, except that the bracelet
        // heading vwText11 and vwText12 are separated by a single one. The MIME type declares
        // UTF-8 so the Cyrillic text is decoded with that charset.
        vwInquiries.loadData(vwText + vwText1 + "\n<br/><br/>" + vwText2 + "\n<br/><br/>" + vwText3 + "\n<br/><br/>" + vwText4 + "\n<br/><br/>" + vwText5 + "\n<b" +
                "r/><br/>" + vwText6 + "\n<br/><br/>" + vwText7 + "\n<br/><br/>" + vwText8 + "\n<br/><br/>" + vwText9 + "\n<br/><br/>" + vwText10 + "\n<br/><br/>"
                + vwText11 + "\n<br/>" + vwText12 + "\n<br/><br/>" + vwText13 + "\n<br/><br/>" + vwText14 + "\n<br/><br/>" + vwText15 + "\n<br/><br/>" + vwText16 + "\n</span></body></html>", "text/html; charset=utf-8", "utf-8")
    }


    /**
     * Stores the container the fragment was placed in; goBack later removes the fragment from that
     * same container.
     */
    fun init(containerViewId: Int) {
        this.containerViewId = containerViewId
    }

    /**
     * Caches the host's screen manager once per view creation, so goBack can use it without
     * touching the activity again.
     */
    fun setupScreenManager() {
        screenManager = mainActivity?.screenManager
    }

    /**
     * Only delegates to setupBackButton, which sets both the title and the back action.
     */
    fun setupToolbar() {
        setupBackButton()
    }

    /**
     * The title and the button wrapper must exist in the layout from getLayoutId, or the lookups
     * throw. The click listener calls goBack.
     */
    private fun setupBackButton() {
        requireView().findViewById<TextView>(R.id.toolbar_fragmentTitle).text = getString(R.string.label_how_get_size)
        requireView().findViewById<FrameLayout>(R.id.backButton_Wrapper).setOnClickListener { goBack() }
    }

    /**
     * The safe call skips removal when no screen manager was found. Otherwise the fragment is
     * removed using the containerViewId from init.
     */
    private fun goBack() {
        screenManager?.removeFragment(this, containerViewId)
    }

    /**
     * Assumes the host is a MainActivity; with another host the cast throws a ClassCastException,
     * and with no host it throws a NullPointerException.
     */
    private fun setupBottomNavBar() {
        (activity as MainActivity).showBottomNavbar()
    }

    /**
     * This layout must contain the IDs vw_get_size, toolbar_fragmentTitle and backButton_Wrapper,
     * since onViewCreated and setupBackButton look them up.
     */
    override fun getLayoutId(): Int {
        return R.layout.get_size_fragment
    }
}
