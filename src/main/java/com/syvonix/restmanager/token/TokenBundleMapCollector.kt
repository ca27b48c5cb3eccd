package com.syvonix.restmanager.token

import com.syvonix.restmanager.model.TokenBundle
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that converts each upstream TokenBundle (android datastore)
 * into restmanager model TokenBundle and forwards it downstream.
 */
internal class TokenBundleMapCollector(
    private val downstream: FlowCollector<TokenBundle>
) : FlowCollector<com.codelab.android.datastore.TokenBundle> {

    override suspend fun emit(value: com.codelab.android.datastore.TokenBundle) {
        // Copy every field of the datastore bundle into a new model bundle
        val mapped = TokenBundle(
            accessToken = value.accessToken,
            tokenType = value.tokenType,
            refreshToken = value.refreshToken,
            expiresIn = value.expiresIn,
            scope = value.scope
        )
        // This suspends until downstream has handled the bundle, so upstream cannot emit the next
        // one sooner. A downstream exception propagates back out through upstream's collect.
        downstream.emit(mapped)
    }
}
