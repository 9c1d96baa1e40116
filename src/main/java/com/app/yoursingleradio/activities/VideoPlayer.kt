/*
 * Plays the video stream whose URL is stored in the "stream_video" preference on a SurfaceView,
 * with a MediaController for play, pause and seek. The activity is itself the controller's
 * MediaPlayerControl, so the controller calls back into its overrides, which forward to the one
 * MediaPlayer created in onCreate. onStart schedules setup one second later, and onPrepared starts
 * playback, hides the progress bar and binds the controller. Touches show the controller and the
 * toolbar for a moment. onStop cancels any setup still pending, and the player is released in
 * onBackPressed when it is playing, and in onDestroy.
 */
package com.app.yoursingleradio.activities

import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.MediaController
import android.widget.ProgressBar

import com.app.yoursingleradio.R

class VideoPlayer : AppCompatActivity(), MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    private lateinit var vidHolder: SurfaceHolder
    private lateinit var vidSurface: SurfaceView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var mcontroller: MediaController
    /**
     * Main-thread handler kept by the activity for the delayed setup, so onStop can remove it. The
     * Handlers created in onTouchEvent and onPrepared are separate, and onStop does not cancel
     * them.
     */
    private val handler = Handler()

    override fun getAudioSessionId(): Int {
        return mediaPlayer.audioSessionId
    }


    override fun start() {
        mediaPlayer.start()
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    /**
     * Any exception from the player, for example after it has been released, yields 0, so the
     * controller keeps drawing instead of crashing.
     */
    override fun getDuration(): Int {
        var i: Int = 0
        try {
            i = mediaPlayer.duration
        } catch (e: Exception) {
        }

        return i
    }

    /**
     * Same fallback as getDuration: 0 whenever the player cannot report a position.
     */
    override fun getCurrentPosition(): Int {
        var i: Int = 0
        try {
            i = mediaPlayer.currentPosition
        } catch (e: Exception) {
        }

        return i
    }

    override fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
    }

    /**
     * Returns false on any exception, which also makes onBackPressed skip its stop and release.
     */
    override fun isPlaying(): Boolean {
        var b: Boolean = false;

        try {
            b = mediaPlayer.isPlaying
        } catch (e: Exception) {
        }

        return b
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    /**
     * Buffering is always reported as 0, so the seek bar never shows a buffered portion.
     */
    override fun getBufferPercentage(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_video_player)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = ""

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // false turns off the controller's fast-forward and rewind buttons, and the controller
        // stays unbound from any player until onPrepared.
        mcontroller = MediaController(this, false)


        mediaPlayer = MediaPlayer()
        // PARTIAL_WAKE_LOCK keeps the CPU running during playback, which requires the WAKE_LOCK
        // permission.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
        vidSurface = findViewById<SurfaceView>(R.id.myVideo)


    }

    override fun onStart() {
        super.onStart()

        // Setup runs one second after every start, on the main thread, unless the screen stops
        // first.
        handler.postDelayed(object : Runnable {
            override fun run() {
                supportActionBar?.hide()
                vidHolder = vidSurface.holder
                var pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val url = pref.getString("stream_video", "")
                // An empty URL only logs here, an unreachable one reports nothing, and the progress
                // bar stays visible because only onPrepared hides it.
                try {
                    mediaPlayer.setDisplay(vidHolder)
                    mediaPlayer.setDataSource(url)
                    // The stream prepares in the background, and onPrepared follows when it is ready.
                    mediaPlayer.prepareAsync()
                    mediaPlayer.setOnPreparedListener(this@VideoPlayer)
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 1000)
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()


        // The player is stopped and released here if it is playing at the time back is pressed;
        // onDestroy releases it in any case.
        if (!isPlaying()) return
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {


        // Any touch that reaches the activity shows the controller and the toolbar, and the
        // toolbar hides again 3150 ms later. Returning false leaves the event unconsumed.
        mcontroller.show()

        supportActionBar?.show()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                supportActionBar?.hide()
            }
        }, 3150)

        return false;
    }


    /**
     * Runs when the stream is ready. The controller is bound to this activity as its player only
     * here, after playback has started.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        val pb = findViewById<ProgressBar>(R.id.pb)
        pb.visibility = View.GONE
        this.mediaPlayer.start()

        mcontroller.setMediaPlayer(this)
        mcontroller.setAnchorView(findViewById<SurfaceView>(R.id.myVideo))

        // Posting defers the show until this callback has returned and the anchor view set just
        // above is in place.
        Handler().post(object : Runnable {
            override fun run() {
                mcontroller.isEnabled = true
                mcontroller.show()
            }
        })
    }
}
