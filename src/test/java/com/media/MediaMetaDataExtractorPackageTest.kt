/*
 * Checks under Robolectric that the package gives the host exactly one native module, under the
 * name JS looks it up by, and no view managers.
 */
package com.media

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaMetaDataExtractorPackageTest {

    @Test
    fun handsOverOneModuleNamedVideoMetaDataExtractorAndNoViewManagers() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val extractorPackage = MediaMetaDataExtractorPackage()

        val modules = extractorPackage.createNativeModules(context)

        // The count is checked first, so a second module fails here even if it has some other
        // name.
        assertEquals(1, modules.size)
        assertEquals("VideoMetaDataExtractor", modules[0].name)
        assertTrue(extractorPackage.createViewManagers(context).isEmpty())
    }
}
