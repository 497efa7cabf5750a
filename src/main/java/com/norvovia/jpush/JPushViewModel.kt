package com.norvovia.jpush

import com.vellevik.lib_base.base.BaseViewModel

/** JPushActivity routes in the activity itself; its view model holds nothing. */
class JPushViewModel : BaseViewModel()
