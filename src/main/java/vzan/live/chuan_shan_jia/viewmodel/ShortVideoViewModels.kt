package vzan.live.chuan_shan_jia.viewmodel

import com.vellevik.lib_base.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class HomeShortVideoViewModel : BaseViewModel() {
    private val aggregationSelected = MutableStateFlow(true)

    /** true: the drama home tab (聚合); false: the recommended feed (推荐). */
    fun getAggregationSelected(): MutableStateFlow<Boolean> = aggregationSelected
}

class ShortPlayDetailsViewModel : BaseViewModel()
