/*
 * Hosts a Compose screen in a fragment and links it to an MVI view model. onCreateView returns a
 * ComposeView that renders MviContent inside MaterialTheme. onViewCreated collects the view
 * model's effects into handleEffect. The view model is scoped to this fragment and created on
 * first access.
 */
package com.vellevik.lib_base.base.mvi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import state.UiState

/** A Compose fragment over an MVI view model: renders MviContent and hands each effect to handleEffect. */
abstract class BaseMviFragment<VM : BaseMviViewModel<S, I, E>, S : UiState, I, E> : Fragment() {
    protected val viewModel: VM by lazy { ViewModelProvider(this)[getViewModelClass()] }

    abstract fun getViewModelClass(): Class<VM>

    @Composable
    abstract fun MviContent()

    abstract fun handleEffect(effect: E)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle is destroyed rather than when the
            // fragment is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { MaterialTheme { MviContent() } }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and starts again on the next start, so effects are
            // handled only while the view is started; effects sent in between wait in the
            // channel's buffer.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effect.collect { handleEffect(it) }
            }
        }
    }
}
