/*
 * Tests metadata extraction end to end against Robolectric shadows. deviceReports seeds the
 * retriever and the extractor for one temp file path. identify then reaches the module through the
 * package and captures the map the promise resolves with. Failures are expected as a resolved map
 * with success false and a message, never as a rejection, so the reject callback fails the test.
 * Seeding must come before identify, because the module reads the shadows when it is called.
 */
package com.media

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class VideoMetaDataExtractorTest {

    /**
     * This is a real temp file, so it exists on disk for the module, while its media facts come
     * only from the shadows keyed by this path.
     */
    private val video: String = File.createTempFile("video", ".mp4").apply { deleteOnExit() }.path

    /** Makes the stand-in device report a 1920x1080 stream, an audio track and then the video track. */
    private fun deviceReports(rotation: String?, frameRate: Int?) {
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "61500")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000")
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4")
        rotation?.let { ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, it) }
        // The audio track is added first, so the module has to pass over non-video tracks to reach
        // the frame rate the first test expects.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), ByteArray(0))
        val track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        // With no frame rate, the video track has no KEY_FRAME_RATE, and the failure test relies
        // on that.
        frameRate?.let { track.setInteger(MediaFormat.KEY_FRAME_RATE, it) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), track, ByteArray(0))
    }

    /** Calls the module as the host reaches it and returns the map the promise resolves with. */
    private fun identify(path: String, vararg options: String?): ReadableMap {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = MediaMetaDataExtractorPackage().createNativeModules(context)
            .first { it.name == "VideoMetaDataExtractor" } as VideoMetaDataExtractor
        var resolved: ReadableMap? = null
        module.identifyMetaData(path, JavaOnlyArray.of(*options), PromiseImpl(
            Callback { args -> resolved = args[0] as ReadableMap },
            Callback { args -> fail("rejected: " + args.toList()) }))
        // This relies on the module settling the promise before identifyMetaData returns; if it
        // does not, the !! throws NullPointerException.
        return resolved!!
    }

    @Test
    fun extractsTheRequestedMetaDataOfARotatedVideo() {
        deviceReports(rotation = "90", frameRate = 30)

        // "unknown" and null are requested to show that unsupported and null options add no key
        // and do not make the call fail.
        val result = identify(video, "duration", "width", "height", "frame_rate", "bit_rate", "mime_type", "unknown", null)

        assertTrue(result.getBoolean("success"))
        assertEquals("Video meta data was sucessfully extracted", result.getString("message"))
        // Rotation 90 swaps the stored 1920x1080, so width reads 1080 and height reads 1920.
        assertEquals(1080.0, result.getDouble("width"), 0.0)
        assertEquals(1920.0, result.getDouble("height"), 0.0)
        // The stored 61500 ms is expected as 61 seconds, so the half second is dropped rather than
        // rounded up.
        assertEquals(61, result.getInt("duration"))
        assertEquals(30.0, result.getDouble("frame_rate"), 0.0)
        assertEquals(4000000.0, result.getDouble("bit_rate"), 0.0)
        assertEquals("video/mp4", result.getString("mime_type"))
        assertFalse(result.hasKey("unknown"))
    }

    @Test
    fun keepsStoredDimensionsUnlessRotatedAQuarterTurnAndHeightAlonePutsBoth() {
        // Both rounds expect width and height exactly as stored, and width is asserted even though
        // only height was requested.
        for (rotation in listOf(null, "180")) {
            // Clears the seeded retriever entries, so each round starts from only the entries its
            // own deviceReports adds.
            ShadowMediaMetadataRetriever.reset()
            deviceReports(rotation, frameRate = 30)

            val result = identify(video, "height")

            // The rotation in the message tells which round failed.
            assertEquals("rotation $rotation", 1920.0, result.getDouble("width"), 0.0)
            assertEquals("rotation $rotation", 1080.0, result.getDouble("height"), 0.0)
        }
    }

    @Test
    fun failuresResolveWithSuccessFalseAndTheirMessage() {
        // The sibling path is never created, so the module reports a missing file.
        val missing = identify(File(video).resolveSibling("missing.mp4").path, "duration")
        assertFalse(missing.getBoolean("success"))
        assertEquals("Oops!! We were unable to find the file. Please try again!", missing.getString("message"))

        deviceReports(rotation = null, frameRate = null)
        val noFrameRate = identify(video, "frame_rate")
        assertFalse(noFrameRate.getBoolean("success"))
        // Only the prefix is fixed, because the rest of the message comes from the exception
        // thrown when the frame rate is read.
        assertTrue(noFrameRate.getString("message")!!.startsWith("Oops!! We have run into an unexpected exception "))

        // The exception is seeded under the same data source as the metadata above, so opening
        // this path now throws it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), SecurityException("denied"))
        val denied = identify(video, "duration")
        assertFalse(denied.getBoolean("success"))
        // The exception's own message "denied" is appended directly after the fixed text, with no
        // separator.
        assertEquals("Oops!! Look like you do not have permission to access this file!denied", denied.getString("message"))
    }
}
