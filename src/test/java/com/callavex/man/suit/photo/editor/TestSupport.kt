package com.callavex.man.suit.photo.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.callavex.man.suit.photo.editor.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.PostsServer
import java.io.File
import java.net.BindException
import java.util.concurrent.ConcurrentHashMap

/** Shared by the Robolectric tests: launching, settling background work, the posts server. */
object TestSupport {
    /** Runs the main looper until [until] holds (background threads need real time). */
    fun settle(timeoutMs: Long = 10_000, until: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!until() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return until()
    }

    fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { currentFragment(activity)?.view != null }
        return activity
    }

    fun navController(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    fun currentFragment(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** The posts server on the app's port; another test sandbox may already run it. */
    fun startServer() {
        try {
            PostsServer.start(8085)
        } catch (e: BindException) {
            // already serving
        }
    }

    fun png(file: File, width: Int = 64, height: Int = 64, color: Int = Color.BLUE): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The threads that draw a small view added to [parent] (a capture of [parent] draws it). */
    fun drawThreads(parent: ViewGroup): Set<Thread> {
        val threads = ConcurrentHashMap.newKeySet<Thread>()
        val probe = object : View(parent.context) {
            override fun onDraw(canvas: Canvas) { threads += Thread.currentThread() }
        }
        parent.addView(probe, 10, 10)
        probe.layout(0, 0, 10, 10)
        return threads
    }
}
