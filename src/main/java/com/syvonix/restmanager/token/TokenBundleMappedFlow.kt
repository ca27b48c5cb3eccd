package com.syvonix.restmanager.token

import com.syvonix.restmanager.model.TokenBundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A cold flow that transforms com.codelab.android.datastore.TokenBundle instances
 * from the upstream source into com.syvonix.restmanager.model.TokenBundle instances
 * when collected. The transform is applied lazily to each emitted value.
 */
class TokenBundleMappedFlow(
    private val upstream: Flow<com.codelab.android.datastore.TokenBundle>
) : Flow<TokenBundle> {

    /**
     * Collects values from the upstream flow, maps each element, and emits the mapped
     * value downstream. The mapping is performed lazily per emitted item.
     *
     * @param collector Downstream collector that receives the mapped TokenBundle values.
     */
    override suspend fun collect(collector: FlowCollector<TokenBundle>) {
        // Wrap the downstream collector so each upstream value is mapped before it is emitted
        val mapCollector = TokenBundleMapCollector(collector)
        // Each collect call starts a fresh upstream collection in the caller's coroutine. Nothing
        // is cached or shared between collectors, and this suspends until upstream completes, with
        // any exception reaching the caller.
        upstream.collect(mapCollector)
    }
}
