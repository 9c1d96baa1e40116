/*
 * Plays a radio stream with a single, lazily created MediaPlayer and shows the station's look from
 * a Bundle of string values. onCreate takes the arguments as config and url. onViewCreated wires
 * the play button and volume bar, then draws the config and the play state, and updateConfig can
 * later swap in a new bundle. The volume bar maps onto STREAM_MUSIC: user moves set the stream,
 * and showVolume copies the stream back on start and on each "activity-says-hi" local broadcast
 * while started. The host must be a MainActivity, which gets this fragment as its back listener in
 * onAttach.
 */
package com.app.yoursingleradio.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.PowerManager
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.app.yoursingleradio.BuildConfig
import com.app.yoursingleradio.Config
import com.app.yoursingleradio.R
import com.app.yoursingleradio.activities.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * The live radio. Plays the stream given as "url", shows the station's background, colour and
 * titles, and keeps a volume bar on STREAM_MUSIC in step with MainActivity's volume broadcast.
 */
class FragmentRadio : Fragment(), MainActivity.OnBackClickListener {
    /**
     * Null until the first play and again after onDestroy; isPlaying treats null as stopped.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The stream last taken from a bundle; updateConfig compares against it to tell a new stream
     * from the same one.
     */
    private var url: String? = null
    private lateinit var config: Bundle
    private lateinit var audioManager: AudioManager

    private val volumeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showVolume()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as MainActivity).setOnBackClickListener(this)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = arguments!!
        url = config.getString("url")
        // Auto-play runs before any view exists; the button label is brought up to date by
        // onViewCreated and again by the prepared listener.
        if (Config.ENABLE_AUTO_PLAY) {
            play()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.play).setOnClickListener { startStopPlaying() }
        val volume = view.findViewById<SeekBar>(R.id.volume)
        // With max equal to the stream's maximum index, progress and volume index are the same
        // number: index 6 shows as progress 6.
        volume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        volume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // showVolume sets progress in code, which reports fromUser as false, so only drags
                // and key presses on the bar change the stream.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        showConfig()
        showState()
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(volumeReceiver, IntentFilter("activity-says-hi"))
        showVolume()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(volumeReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying == true
    }

    fun startStopPlaying() {
        if (isPlaying()) {
            // reset stops playback and returns the player to idle without releasing it, so the
            // next play reuses the same player.
            mediaPlayer!!.reset()
            showState()
        } else {
            play()
        }
    }

    /**
     * Shows the values of a later sync. A new stream replaces the one playing; when stopped, the
     * next play takes it.
     */
    fun updateConfig(bundle: Bundle) {
        config = bundle
        showConfig()
        // A bundle with the same url leaves playback untouched, even when its other values
        // changed.
        if (bundle.getString("url") != url) {
            url = bundle.getString("url")
            if (isPlaying()) {
                play()
            }
        }
    }

    /**
     * While the radio plays, back sends the app to the background so the stream goes on.
     */
    override fun onBackClick(): Boolean {
        // Returning false leaves back to the caller; true marks it consumed.
        if (!isPlaying()) return false
        requireActivity().moveTaskToBack(true)
        return true
    }

    private fun play() {
        val player = mediaPlayer ?: MediaPlayer().also { mediaPlayer = it }
        // A stream that can't be opened (none stored yet, a bad URL) leaves the radio stopped.
        try {
            // MediaPlayer accepts setDataSource only in the idle state, so reset comes first
            // whether the player was playing, preparing or fresh.
            player.reset()
            player.setWakeMode(requireContext(), PowerManager.PARTIAL_WAKE_LOCK)
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.setDataSource(url)
            // prepareAsync returns at once; playback starts, and the label turns to stop, only
            // when preparation finishes.
            player.setOnPreparedListener {
                it.start()
                showState()
            }
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showConfig() {
        // updateConfig can call this while no view exists; onViewCreated draws the values later.
        val view = view ?: return
        Glide.with(this)
            .load(BuildConfig.HOST_IMAGES + "/api/storage/images/" + config.getString("backImage"))
            .apply(RequestOptions().centerCrop())
            .apply(RequestOptions().placeholder(R.drawable.back_default))
            .into(view.findViewById<ImageView>(R.id.background))
        view.findViewById<Button>(R.id.play).background.setColorFilter(Color.parseColor(config.getString("colorPrimary")), PorterDuff.Mode.SRC_ATOP)
        view.findViewById<TextView>(R.id.title).text = config.getString("meta_title")
        view.findViewById<TextView>(R.id.subtitle).text = config.getString("meta_subtitle")
    }

    private fun showState() {
        view?.findViewById<Button>(R.id.play)?.setText(if (isPlaying()) R.string.stop else R.string.play)
    }

    private fun showVolume() {
        view?.findViewById<SeekBar>(R.id.volume)?.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }
}
