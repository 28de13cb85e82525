package com.media

/*
  This is a data class that is used for storing key values for the meta data values
  that JS would request
* */


data class VideoMetaData(
    var bitRate:Double = 0.toDouble(),
    var frameRate:Double = 0.toDouble(),
    var width:Double = 0.toDouble(),
    var height:Double = 0.toDouble(),
    var duration:Double = 0.toDouble())
