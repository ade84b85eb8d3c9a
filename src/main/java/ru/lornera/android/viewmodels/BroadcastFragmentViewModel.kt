/*
 * A view model for a live broadcast screen: it owns an ExoPlayer, picks a stream URL from the
 * country loaded through app settings, loads the products shown with the broadcast, and adds a
 * chosen product, with an optional size, to the cart. Calling init builds a new player, which then
 * sets the URL, and also starts a separate country fetch. refreshData clears the URL and product
 * state before running init again. Product loading tries the first API format and falls back to
 * the second one on failure. Adding to the cart needs selectedProduct set, and a size saved by
 * position beforehand if one is wanted.
 */
package ru.lornera.android.viewmodels

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.lornera.android.architecture.interactor.Failure
import ru.lornera.android.architecture.live.CoroutineViewModel
import ru.lornera.android.data.remote.helpers.Keys
import ru.lornera.android.domain.models.broadcast.BroadcastProductsAPIFormat1Result
import ru.lornera.android.domain.models.broadcast.BroadcastProductsAPIFormat2Result
import ru.lornera.android.domain.models.broadcast.BroadcastProductsParams
import ru.lornera.android.domain.models.countries.CountriesResult
import ru.lornera.android.domain.models.products.ProductParam
import ru.lornera.android.domain.models.products.ProductResult
import ru.lornera.android.domain.repositories.AppSettingsRepository
import ru.lornera.android.managers.order.OrdersManager
import ru.lornera.android.usecase.GetBroadcastProductsFormat1
import ru.lornera.android.usecase.GetBroadcastProductsFormat2
import ru.lornera.android.utils.logging.LogUtils

class BroadcastFragmentViewModel(
    private val appSettingsRepository:AppSettingsRepository,
    private val getBroadcastProductsFormat1: GetBroadcastProductsFormat1,
    private val getBroadcastProductsFormat2: GetBroadcastProductsFormat2,
    private val ordersManager: OrdersManager): CoroutineViewModel(){

    /**
     * A SupervisorJob keeps a failing child coroutine from cancelling its siblings. With
     * Dispatchers.Main, the launched blocks can set LiveData values directly.
     */
    private val viewModelJob: CompletableJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    val country= MutableLiveData<CountriesResult.Country>()

    private val productsOnBroadcast = MutableLiveData<List<ProductResult>>()

    val simpleExoPlayer :MutableLiveData<SimpleExoPlayer> = MutableLiveData()

    var videoUrl : MutableLiveData<String> = MutableLiveData()

    var isMuted: MutableLiveData<Boolean> = MutableLiveData(false)

    fun init(context: Context){
        initPlayer(context)
        fetchCurrency()
    }

    /**
     * postValue is used for clearing, so observers see the empty values once the main thread
     * handles them.
     */
    fun refreshData(context: Context){
        productsOnBroadcast.postValue(emptyList())
        videoUrl.postValue("")
        init(context)
    }

    /**
     * Throws NullPointerException if called before a country fetch has completed.
     */
    fun getCurrency(): CountriesResult.Country {
        return country.value!!
    }

    /**
     * setupVideoUrl fetches the settings again, so init starts two overlapping fetches that both
     * write country.
     */
    fun fetchCurrency(){
        viewModelScope.launch {
            country.value = appSettingsRepository.fetchAppSettings()
        }
    }

    /**
     * With no country loaded, the interpolation yields the literal text "tel:null".
     */
    fun getPhonecallUrl(): Uri {
        return Uri.parse("tel:${country.value?.phone}")
    }

    fun getBroadcastProducts1(){
        startJob {
            // Falls back to "ru" while the country has not loaded yet.
            val countryCode = country.value?.iso ?: "ru"
            getBroadcastProductsFormat1.invoke(BroadcastProductsParams(countryCode)){
                it.result(::getBroadcastProducts1Success, ::getBroadcastProducts1Failure)
            }
        }
    }

    private fun getBroadcastProducts2(){
        startJob {
            val countryCode = country.value?.iso ?: "ru"
            getBroadcastProductsFormat2.invoke(BroadcastProductsParams(countryCode)){
                it.result(::getBroadcastProductsSuccess, ::getBroadcastProductsFailure)
            }
        }
    }

    val productListResult = MutableLiveData<MutableList<ProductResult>>()
    private fun getBroadcastProducts1Success(result: BroadcastProductsAPIFormat1Result){
        // Drops entries with an empty name or a non-positive price. For example, ("A", 100), ("",
        // 50) and ("B", 0) leave only A.
        productListResult.value = result.products.filter{ !TextUtils.isEmpty(it.name) && it.price > 0}.toMutableList()
    }

    private fun getBroadcastProductsSuccess(result: BroadcastProductsAPIFormat2Result){
        // The second format returns products as a map. Only its values are kept, in the map's
        // iteration order.
        productListResult.value = result.products.values.filter{ !TextUtils.isEmpty(it.name) && it.price > 0}.toMutableList()
    }

    private val error = MutableLiveData<Failure>()
    /**
     * The failure details are discarded. The same country is simply retried through the second
     * format.
     */
    private fun getBroadcastProducts1Failure(failure: Failure){
        getBroadcastProducts2()
    }

    /**
     * Only a failure of the second format reaches error.
     */
    private fun getBroadcastProductsFailure(failure: Failure){
        error.value = failure
    }

    fun initPlayer(context: Context){
        val player = SimpleExoPlayer.Builder(context).build()

        // The old player is let go here. postValue posts its update later, so value still holds
        // the previous player at this point.
        simpleExoPlayer.value?.release()
        simpleExoPlayer.postValue(player)
        // Starts the country fetch and URL choice for the new player.
        setupVideoUrl()
    }

    private var videoIsPlaying = false
    fun playVideo(){
        // Right after initPlayer, value may still be the old or null player until the posted
        // update lands.
        simpleExoPlayer.value?.let {
            it.pause()
            it.play()
            // pauseVideo acts only while this flag is true.
            videoIsPlaying = true
        }
    }

    /**
     * src is used only in the log line.
     */
    fun pauseVideo(src: String){
        LogUtils.dFile("UI", "BroadcastFragmentViewModel pauseVideo from $src; videoIsPlaying=$videoIsPlaying")
        simpleExoPlayer.value?.let {
            // чтобы множественных вызовов не было
            if(videoIsPlaying){
                videoIsPlaying = false
                it.pause()
            }
        }
    }

    fun setupVideoUrl(){
        viewModelScope.launch {
            country.value = appSettingsRepository.fetchAppSettings()
            // Locale.ROOT keeps the uppercasing independent of the device locale. A null iso
            // compares false and selects the second URL.
            val monitorIsRu = country.value?.iso?.toUpperCase(Locale.ROOT) == "RU"
            LogUtils.dFile("USER_LOCATION", "load broadcast url for country: ${country.value}")
            val url = if (monitorIsRu) {
                "https://live.broadcast.example/stream/stream_720p4/playlist.m3u8"
            } else {
                "http://live.broadcast.example/stream/stream10_tcoded_2/playlist.m3u8"
            }
            LogUtils.dFile("USER_LOCATION", "current url: $url")
            videoUrl.postValue(url)
        }
    }

    fun releasePlayer(){
        simpleExoPlayer.value?.release()
        // Reset so a later pauseVideo does not pause the released player.
        videoIsPlaying = false
    }







    val selectedProduct = MutableLiveData<ProductResult>()

    /**
     * Set only through saveSelectedProductSize, from the list built by getSelectedProductSizeList.
     */
    private var selectedProductSize : ProductParam? = null

    private var productIsAddedToCart = false




    fun addSelectedProductToCart(){
        selectedProduct.value?.let {
            it.apply {
                // Without a saved size, the cart receives an empty string as the size.
                val selectedSize = if(productSizeIsSelected())
                    selectedProductSize!!.value
                else ""

                ordersManager.addProductToCart(id, selectedSize)
            }
        }
        // the size chosen belongs to this product; the next one added starts without
        selectedProductSize = null
    }

    /**
     * In the code here, this flag is written but never read.
     */
    fun setValueToProductIsAddedToCart(value: Boolean){
        productIsAddedToCart = value
    }


    /**
     * Rebuilt on each call from the current product's sizes, one ProductParam per size, in the
     * same order. So a position from the UI maps to the same size as long as the product has not
     * changed.
     */
    private fun getSelectedProductSizeList(): List<ProductParam>{
        val productSizes = mutableListOf<ProductParam>()
        selectedProduct.value?.let {
            it.size.forEach { size ->
                productSizes.add(ProductParam(0, it.id, Keys.ProductParam_Size.title, size))
            }
        }
        return productSizes
    }

    private fun productSizeIsSelected(): Boolean{
        return selectedProductSize != null
    }



    /**
     * A position outside the size list throws IndexOutOfBoundsException. With no product selected,
     * the list is empty, so any position throws.
     */
    fun saveSelectedProductSize(selectedProductSizePosition: Int){
        selectedProductSize = getSelectedProductSizeList()[selectedProductSizePosition]
    }


}
