package com.media

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import java.io.File

/*
* This is a class that is used to extract meta data from a video_file based on the meta data options
* passed in from JS
* */
class VideoMetaDataExtractor(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    /**
     * JS looks the module up by this exact string.
     */
    override fun getName(): String {
        return "VideoMetaDataExtractor";
    }

    /**
     * The promise is always resolved and never rejected. Failures arrive as success false plus a
     * message, so JS must check success.
     */
    @ReactMethod
    fun identifyMetaData(videoPathURI: String, metaDataOptions: ReadableArray, promise: Promise) {
//  This is a map that would be returned after input processing is complete.
// The map object would have data in the form
// Example: {
//   success:
//   message:
//   <requested meta data options>:
// }
        val metaDataResult: WritableMap = Arguments.createMap()
        // Both are released in the finally below, whether the call succeeds or throws.
        var metaDataRetriever: MediaMetadataRetriever? = null
        var metaDataExtractor: MediaExtractor? = null
        // SecurityException must stay caught before Exception, since it is a subclass and would
        // otherwise fall into the generic branch.
        try {

//          Converting the video_path_uri from JS to File object
            val video = File(videoPathURI)


//      Logic to check if the file exists on the device.
//      - If it does not exist, return success as false. error message with output
//      - If it exists, continue extracting the meta data
            if (!video.exists()) {

//              Setting success value for the result object as false
                metaDataResult.putBoolean("success", false)

//              Settings message to inform the user that the filepath provided is wrong.
                metaDataResult.putString(
                        "message",
                        "Oops!! We were unable to find the file. Please try again!"
                )

                promise.resolve(metaDataResult)
                // Returning here keeps the promise from being resolved a second time at the end.
                return
            }

//          Storing values for the meta data options that the user has requested.
//          Converting the ReadableArray to Array<String>, skipping null entries.
            val videoMetaDataOptions = getRequestedMetaDataOptions(metaDataOptions)


//          Initialising the MediaMetadataRetriever class to extract meta data

            metaDataRetriever = MediaMetadataRetriever()
            metaDataRetriever.setDataSource(videoPathURI)

            metaDataExtractor = MediaExtractor()
            // Only the video track's format supplies the frame rate; the first track is read when
            // no track is video. The extractor is released once the format is read, and
            // mediaFormat stays usable afterwards.
            metaDataExtractor.setDataSource(videoPathURI)

            val mediaFormat = metaDataExtractor.getTrackFormat((0 until metaDataExtractor.trackCount).firstOrNull {
                metaDataExtractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: 0)
            metaDataExtractor.release()


//          Identifying the rotation of the video. If the rotation is '90' or '270' then we swap
//          the values for the width and height
            val rotation = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            // A null rotation or "180" keeps the stored dimensions. For example, a 1920x1080
            // stream with rotation "90" reports width 1080 and height 1920.
            val shouldSwapWH: Boolean = rotation == "90" || rotation == "270"


//           Extracting meta data values from the video_path uri and putting them into a map
            videoMetaDataOptions.forEach { option ->

                if (option == MetaData.BIT_RATE.optionName) {
                    val bitRate =
                            metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
                    // A missing key leaves the option out of the map instead of failing.
                    if (bitRate != null) {
                        metaDataResult.putDouble(
                                MetaData.BIT_RATE.optionName,
                                bitRate.toDouble()
                        )
                    }

                } else if (option == MetaData.DURATION.optionName) {
                    val duration =
                            metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    if (duration != null) {
                        // The millisecond string is cut to whole seconds, so "61500" becomes 61.
                        metaDataResult.putInt(
                                MetaData.DURATION.optionName,
                                duration.toInt() / 1000
                        )
                    }

                } else if (option == MetaData.FRAME_RATE.optionName) {
                    // getInteger throws when the format has no frame rate key. The whole call then
                    // resolves with success false through the catch below.
                    val frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                    metaDataResult.putDouble(
                            MetaData.FRAME_RATE.optionName,
                            frameRate.toDouble()
                    )
                } else if (option == MetaData.MIME_TYPE.optionName) {
                    val mimeType = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    metaDataResult.putString(MetaData.MIME_TYPE.optionName, mimeType)
                }
                // Either width or height puts both dimensions, swapped when the video is rotated
                else if (option == MetaData.WIDTH.optionName || option == MetaData.HEIGHT.optionName) {
                    val width =
                            metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    if (width != null) {
                        if (shouldSwapWH) {
                            metaDataResult.putDouble(
                                    MetaData.HEIGHT.optionName,
                                    width.toDouble()
                            )
                        } else {
                            metaDataResult.putDouble(
                                    MetaData.WIDTH.optionName,
                                    width.toDouble()
                            )
                        }
                    }
                    val height =
                            metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    if (height != null) {
                        if (shouldSwapWH) {
                            metaDataResult.putDouble(
                                    MetaData.WIDTH.optionName,
                                    height.toDouble()
                            )
                        } else {
                            metaDataResult.putDouble(
                                    MetaData.HEIGHT.optionName,
                                    height.toDouble()
                            )
                        }
                    }
                } else if (option == MetaData.HEIGHT.optionName) {
                    val height =
                            metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    if (height != null) {
                        metaDataResult.putDouble(
                                MetaData.HEIGHT.optionName,
                                height.toDouble()
                        )
                    }
                }
            }

            // Setting success value for the result object as true
            metaDataResult.putBoolean("success", true)
            // Settings message to let JS know that meta data has been extracted
            metaDataResult.putString(
                    "message",
                    "Video meta data was sucessfully extracted"
            )
        } catch (e: SecurityException) {
            // Setting success value for the result object as false
            metaDataResult.putBoolean("success", false)
            //                    Settings message to inform the user that the file cannot be accessed.
            metaDataResult.putString(
                    "message",
                    "Oops!! Look like you do not have permission to access this file!" + e.message
            )

        } catch (e: Exception) {
//                  Setting success value for the result object as false for any unexpected error
            metaDataResult.putBoolean("success", false)
            // A null e.message is appended as the text "null".
            metaDataResult.putString(
                    "message",
                    "Oops!! We have run into an unexpected exception " + e.message
            )
        } finally {
            metaDataRetriever?.release()
            metaDataExtractor?.release()
        }
        promise.resolve(metaDataResult)
    }


    /*
    * This is a function that takes in the meta data options that user has requested and returns them
    * as an array, skipping null entries
    * */

    private fun getRequestedMetaDataOptions(metaDataOptions: ReadableArray): Array<String> {
        val requestedMetaDataOptions = mutableListOf<String>()
        for (i in 0 until metaDataOptions.size()) {
            // Null entries are dropped. Unknown strings pass through and match no branch, so they
            // add nothing to the result.
            metaDataOptions.getString(i)?.let { requestedMetaDataOptions += it }
        }
        return requestedMetaDataOptions.toTypedArray()
    }
}
