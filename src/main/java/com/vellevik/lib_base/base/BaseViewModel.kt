package com.vellevik.lib_base.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    private val loading = MutableLiveData<String?>()

    /** The message of the loading dialog the screen shows, or null while none is shown. */
    val loadingMessage: LiveData<String?> get() = loading

    @JvmOverloads
    fun showLoading(message: String? = null) = loading.postValue(message ?: "")

    fun hideLoading() = loading.postValue(null)

    fun dismissLoading() = hideLoading()
}
