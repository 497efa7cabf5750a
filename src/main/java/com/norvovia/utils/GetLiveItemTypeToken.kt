/*
 * Gson type token for ArrayList<LiveItemBean>, keeping the element type that a plain class literal
 * loses.
 */
package com.norvovia.utils

import com.vellevik.lib_base.bean.LiveItemBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class GetLiveItemTypeToken : TypeToken<ArrayList<LiveItemBean>>() {
}
