/*
 * Checks that remove() on a report built from two fresh temp files deletes both of them from disk.
 */
package com.crashlytics.android.core

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JavaReportTest {
    @Test
    fun removeDeletesEveryFile() {
        val files = arrayOf(File.createTempFile("report", ".cls"), File.createTempFile("report", ".cls"))
        JavaReport("id", files).remove()
        files.forEach { assertFalse(it.exists()) }
    }
}
