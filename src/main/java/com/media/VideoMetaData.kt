package com.media

/*
  This is a data class that is used for storing key values for the meta data values
  that JS would request
* */


data class VideoMetaData(
    var bitRate:Double = 0.0,
    var frameRate:Double = 0.0,
    var width:Double = 0.0,
    var height:Double = 0.0,
    var duration:Double = 0.0)
