package com.norvovia.viewmodel

import com.vellevik.lib_base.base.BaseViewModel

/** The review build's home page holds no state of its own. */
class ReviewFragmentViewModel : BaseViewModel()
