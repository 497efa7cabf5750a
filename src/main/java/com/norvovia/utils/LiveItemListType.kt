package com.norvovia.utils

import com.vellevik.lib_base.bean.LiveItemBean
import com.google.gson.reflect.TypeToken

/** 供直播列表解析使用的 TypeToken。 */
class LiveItemListType : TypeToken<ArrayList<LiveItemBean>>()
