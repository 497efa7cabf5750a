package com.norvovia.bean

import android.view.View
import androidx.core.view.WindowInsetsCompat

/** The window insets the home screen applied, for its pages to pad themselves. */
data class ApplyWindowInsetsBean(val view: View, val insets: WindowInsetsCompat)
