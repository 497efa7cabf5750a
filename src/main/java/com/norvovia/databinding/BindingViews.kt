package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** What the hand-written view bindings share: a required child view and the inflate/attach step. */
internal fun <T : View> View.req(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

internal fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attach) parent?.addView(it) }
