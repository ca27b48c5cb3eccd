/*
 * Wraps the header lambda once in a shared, untracked composable lambda instance that callers
 * reuse.
 */
package com.syvonix.qna.ui

import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsMainScreen {
    internal var header = composableLambdaInstance(
        -985537180,
        false,
        MainScreenHeaderLambda.INSTANCE
    )
}
