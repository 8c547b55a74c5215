/*
 * Checks where relative publish times switch from one unit to the next, and how durations print
 * past 24 hours or below zero. Robolectric supplies an application for ResourceHelper before each
 * test.
 */
package app.time

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import we.ResourceHelper

@RunWith(RobolectricTestRunner::class)
class TimeFormatterTest {

    @Before
    fun setUp() {
        // ResourceHelper's context is lateinit, so any getString through it throws until init
        // runs.
        ResourceHelper.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun relativeTimeUsesTheLimitsThenFallsBackToThePattern() {
        val now = 1_700_000_000_000L
        // Each case sits one second under a limit: 59 s, 1 min 59 s, a day less a second, and a
        // week less a second.
        assertEquals("Just now", TimeFormatter.formatPublishTime(now - 59_000, now))
        assertEquals("1 min ago", TimeFormatter.formatPublishTime(now - 119_000, now))
        assertEquals("23 h ago", TimeFormatter.formatPublishTime(now - 86_399_000, now))
        assertEquals("6 days ago", TimeFormatter.formatPublishTime(now - 604_799_000, now))
        // 604,800,000 ms is exactly seven days, the first value past the relative forms.
        val old = now - 604_800_000
        assertEquals(TimeFormatter.formatDate(old), TimeFormatter.formatPublishTime(old, now))
    }

    @Test
    fun durationDoesNotWrapHoursAndPrintsZerosForNegativeInput() {
        // 90,061,000 ms is 25 h 1 min 1 s; 3,725,000 ms is 1 h 2 min 5 s, printed as 02:05 without
        // the hour field.
        assertEquals("25:01:01", TimeFormatter.formatDuration(90_061_000))
        assertEquals("02:05", TimeFormatter.formatDuration(3_725_000, isHour = false))
        assertEquals("00:00:00", TimeFormatter.formatDuration(-5_000))
        assertEquals("0:00", TimeFormatter.formatMinuteSecond(-5_000))
    }
}
