package com.norvovia.utils

import com.norvovia.bean.MainLiveRoomInfo
import app.json.JsonType

/**
 * Subclassed so that MainLiveRoomInfo survives erasure as the superclass's type argument.
 */
class GetCacheTypeToken : JsonType<MainLiveRoomInfo>() {
}
