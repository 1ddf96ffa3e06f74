package sysavo.com.lqssn.entity

import android.media.MediaPlayer
import com.quexin.pickmedialib.MediaModel

/**
 * One file on the merge and mix screens: its span in ms, its volume gain and its preview player.
 */
class MergeModel(val mediaModel: MediaModel) {
    var startTime = 0
    var endTime = 0
    var volume = 1f
    var isPrepared = false
    var mediaPlayer: MediaPlayer? = null
}
