/*
 * Seeds Robolectric's media shadows from system properties, then reaches the module through its
 * package and a PromiseImpl as the bridge would. The retriever entries and the extractor track are
 * both keyed by the same path, so the module finds them only when it opens exactly that path. Both
 * callbacks just print, so a rejection is shown but does not fail the test run.
 */
package com.media

import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/*
* Plays the React Native host's part: registers the package, looks the module up by name as JS
* does and prints what identifyMetaData resolves with. Robolectric's media shadows stand in for
* the device, reporting the -Dmedia.* values for the -Dvideo path. Started from the README:
* mvn -q test -Dtest=HostExample -Dvideo=PATH -Doptions=duration,width -Dmedia.duration=MS ...
* */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class HostExample {

    @Test
    fun run() {
        val path = System.getProperty("video", "")
        val device = mapOf(
            "media.duration" to MediaMetadataRetriever.METADATA_KEY_DURATION,
            "media.width" to MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            "media.height" to MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            "media.rotation" to MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            "media.bit_rate" to MediaMetadataRetriever.METADATA_KEY_BITRATE,
            "media.mime_type" to MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        // A property that is not set adds no entry for its key, so the module finds nothing stored
        // under that key.
        device.forEach { (property, key) ->
            System.getProperty(property)?.let { ShadowMediaMetadataRetriever.addMetadata(path, key, it) }
        }
        // One video track, with the frame rate when it is given.
        val track = MediaFormat()
        track.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
        // toInt throws NumberFormatException on a non-integer value, which ends the run before the
        // module is called.
        System.getProperty("media.frame_rate")?.let { track.setInteger(MediaFormat.KEY_FRAME_RATE, it.toInt()) }
        // The track is registered under the same path as the metadata, and the empty byte array
        // gives it no sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, ByteArray(0))

        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = MediaMetaDataExtractorPackage().createNativeModules(context)
            .first { it.name == "VideoMetaDataExtractor" } as VideoMetaDataExtractor
        // Blank pieces are dropped, so "duration,,width" gives the two options duration and width.
        val options = JavaOnlyArray.from(System.getProperty("options", "").split(",").filter { it.isNotEmpty() })
        // PromiseImpl passes its resolve or reject arguments to these callbacks, and only the
        // first resolve argument is printed.
        module.identifyMetaData(path, options, PromiseImpl(
            Callback { args -> println("resolved: " + args[0]) },
            Callback { args -> println("rejected: " + args.toList()) }))
    }
}
