package com.syvonix.qna.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$MainScreenKt` {
    /**
     * The cast narrows the returned lambda to a Unit-returning Function2, so it cannot be checked.
     */
    @Suppress("UNCHECKED_CAST")
    internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -985537180,
        false,
        `ComposableSingletons$MainScreenKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
