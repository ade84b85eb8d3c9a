package ru.lornera.android.data.remote.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.annotation.RequiresApi

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

import ru.lornera.android.data.remote.utils.Sdk_Verifier

// важно отслеживать доступность интернета, а не сигнала
fun is_Network_Available(context: Context): Boolean {
    // A missing connectivity service counts as no network.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        ?: return false

    // activeNetwork and getNetworkCapabilities exist only from API 23, hence the split.
    return if (Sdk_Verifier.is_M_Or_Greater())
        post_AndroidM_Internet_Check(connectivityManager)
    else
        pre_AndroidM_Internet_Check(connectivityManager)
}

// проверка соединения для устройств с версией ниже Marshmallow
// deprecated
@Suppress("DEPRECATION")
private fun pre_AndroidM_Internet_Check(connectivityManager: ConnectivityManager): Boolean {
    val networkInfo = connectivityManager.activeNetworkInfo
        ?: return false

    // Before API 23 only Wi-Fi and mobile types count; VPN or Ethernet give false.
    return networkInfo.run {
        // проверка наличия соединения
        val connected =  isConnected

        // для вайфай и 3g
        val wifiConnected = type == ConnectivityManager.TYPE_WIFI
        val mobileConnected = type == ConnectivityManager.TYPE_MOBILE

        // если есть соединение и хотя бы один из двух типов - data is available
        connected && (wifiConnected || mobileConnected)
    }
}

// проверка соединения для устройств начиная с версии Marshmallow
@RequiresApi(Build.VERSION_CODES.M)
private fun post_AndroidM_Internet_Check(connectivityManager: ConnectivityManager): Boolean {
    val network = connectivityManager.activeNetwork
        ?: return false

    val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        ?: return false

    // Only the transport type is checked here. Ethernet, Bluetooth and other transports give
    // false.
    return when {
        // для вайфай/локалки и для 3g
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

        // для VPN
        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true

        // если есть другие типы сетей
        else -> false
    }
}

//  дополнительная проверка на отсоединенный от сети вайфай (разрыв связи между телефоном и любой другой точкой сети)
fun is_Internet_Available(): Boolean {
    // Blocks for up to 1.5 s on connect, so call it off the main thread. A main-thread call throws
    // NetworkOnMainThreadException, which is not an IOException and is not caught.
    return try {
        val timeoutMs = 1500
        val socket = Socket()
        // TCP connect to port 53 of a public DNS server. Success means the handshake finished; no
        // DNS query is sent.
        val socketAddress = InetSocketAddress("8.8.8.8", 53)

        // подключение к DNS-серверу
        socket.connect(socketAddress, timeoutMs)
        socket.close()
        true
    } catch (e: IOException) { false }
}
