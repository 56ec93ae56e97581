/*
 * Counts down a fixed duration measured against SystemClock.elapsedRealtime, calling onTick about
 * once per interval and onFinish when the deadline passes. start records the deadline and posts
 * the first message. Each message that is handled computes the time left and then either finishes
 * or reposts itself with a delay corrected for how long onTick took. cancel sets the cancelled
 * flag and removes pending messages, so any message still delivered returns without calling back.
 */
package com.wellavio.android.module.splash.view

import android.os.Handler
import android.os.Message
import android.os.SystemClock

abstract class SplashCountDownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long
) {

    /**
     * Absolute deadline in elapsedRealtime milliseconds. It is zero until start sets it.
     */
    private var stopTimeInFuture: Long = 0
    private var cancelled = false

    private val what = 1

    /**
     * A Handler() binds to the looper of the thread that builds the timer, so onTick and onFinish
     * run on that thread.
     */
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {

            synchronized(this) {
                if (cancelled) {
                    return
                }

                val millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime()

                // Once the deadline is reached, onFinish runs and no further message is posted,
                // which ends the chain.
                if (millisLeft <= 0) {
                    onFinish()

                } else {
                    val lastTickStart = SystemClock.elapsedRealtime()
                    onTick(millisLeft)

                    // take into account user's onTick taking time to execute
                    val tickDuration = SystemClock.elapsedRealtime() - lastTickStart

                    var realDelay: Long
                    // Example with a 1000 ms interval: 400 ms left and a 50 ms tick give a 350 ms
                    // wait, which lands on the deadline.
                    if (millisLeft < getInterval()) {
                        // less than one interval left: wait only for the remainder
                        realDelay = millisLeft - tickDuration
                        if (realDelay < 0) realDelay = 0
                    } else {
                        // Example: a 2300 ms tick gives -1300, which the loop raises to -300 and
                        // then 700, the wait until the next interval boundary.
                        realDelay = getInterval() - tickDuration

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (realDelay < 0) realDelay += getInterval()
                    }

                    sendMessageDelayed(obtainMessage(what), realDelay)
                }
            }
        }

    }

    fun getInterval() = countDownInterval

    @Synchronized
    fun cancel() {
        cancelled = true
        handler.removeMessages(what)
    }

    @Synchronized
    fun start(): SplashCountDownTimer {
        cancelled = false
        // A non-positive duration calls onFinish synchronously inside start, with no tick.
        if (millisInFuture <= 0) {
            onFinish()

        } else {
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture

            // The first message has no delay, so the first onTick reports nearly the full
            // duration.
            handler.sendMessage(handler.obtainMessage(what))
        }
        return this
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()
}
