// Stand-in for com.norulab.exofullscreen (JitPack only): the two extensions the app calls, on ExoPlayer 2.14.2.
package com.norulab.exofullscreen

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/** Binds the player to [playerView]. No full-screen button here: forceLandscape and the two later arguments (of unknown meaning) go unused. */
fun SimpleExoPlayer.preparePlayer(playerView: PlayerView, forceLandscape: Boolean = false, flag: Boolean = false, number: Int = -1) {
    playerView.player = this
}

/** Sets [url] as the player's one media item and prepares it. */
fun SimpleExoPlayer.setSource(context: Context, url: String) {
    setMediaItem(MediaItem.fromUri(url))
    prepare()
}
