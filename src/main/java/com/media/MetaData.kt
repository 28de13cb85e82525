package com.media

/*
* This is an enum that indicates the various types of meta data values supported
* by the library. JS passes the string equivalent of enum value for any meta data
* Object that needs to be extracted
* */

enum class MetaData(val optionName:String) {
    /**
     * Each optionName is both the string JS sends and the key written to the result map. Matching
     * is exact and case-sensitive, so renaming one breaks callers.
     */
    BIT_RATE("bit_rate"),
    DURATION("duration"),
    FRAME_RATE("frame_rate"),
    HEIGHT("height"),
    MIME_TYPE("mime_type"),
    WIDTH("width")
}
