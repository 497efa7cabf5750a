/*
 * Gson type token that carries MainLiveRoomInfo as the target type for deserialization.
 */
package com.norvovia.utils

import com.norvovia.bean.MainLiveRoomInfo
import com.google.gson.reflect.TypeToken

class GetCacheTypeToken : TypeToken<MainLiveRoomInfo>() {
}
