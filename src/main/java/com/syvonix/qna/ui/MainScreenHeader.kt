/*
 * Holds the sheet's title composable and exposes it as a plain two-argument function object, so it
 * can be called with an explicit Composer and change mask.
 */
package com.syvonix.qna.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syvonix.qna.R

private val header: @Composable () -> Unit = {
    Text(stringResource(R.string.qna_title), Modifier.padding(16.dp), style = MaterialTheme.typography.h6)
}

/**
 * The body of ComposableSingletonsMainScreen.header.
 */
internal class MainScreenHeaderLambda : Function2<Composer, Int, Unit> {
    /**
     * The unchecked cast works because the Compose runtime passes a composable lambda its composer
     * and change flags as extra arguments.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) =
        (header as (Composer, Int) -> Unit)(composer, changed)

    companion object {
        @JvmField
        val INSTANCE = MainScreenHeaderLambda()
    }
}
