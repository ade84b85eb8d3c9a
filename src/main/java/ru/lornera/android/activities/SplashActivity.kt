package ru.lornera.android.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlin.concurrent.thread

import ru.lornera.android.R

class SplashActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen_fragment)

        // The 2500 ms wait runs off the UI thread; MainActivity is then started and the splash
        // finished, unless the user has left the splash (back) or it was made again (rotation),
        // whose own wait starts it instead.
        thread {
            Thread.sleep(2500)
            if (isFinishing || isDestroyed) return@thread
            val intent = Intent(applicationContext, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
