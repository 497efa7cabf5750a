/*
 * Shows one fragment, named in the intent, inside a FrameLayout built in code. createIntent writes
 * the fragment's class name and its arguments as the two extras that onCreate reads back.
 */
package com.vellevik.lib_base.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** A plain activity hosting one fragment, named by class, with its arguments. */
class NormalActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGS = "args"

        fun createIntent(activity: Activity, fragment: Class<out Fragment>, args: Bundle?): Intent =
            Intent(activity, NormalActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.name)
                .putExtra(EXTRA_ARGS, args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container needs an id so that the transaction can target it and the fragment manager
        // can restore the fragment into it.
        val container = FrameLayout(this).apply { id = android.R.id.content + 1 }
        setContentView(container)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would make a duplicate.
        if (savedInstanceState != null) return
        val name = intent.getStringExtra(EXTRA_FRAGMENT) ?: return finish()
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        fragment.arguments = intent.getBundleExtra(EXTRA_ARGS)
        supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
    }
}
