/*
 * Checks that TokenBundleMappedFlow turns each datastore TokenBundle it collects from its upstream
 * flow into a model TokenBundle, keeping the upstream order and copying every field.
 */
package com.syvonix.restmanager.token

import com.syvonix.restmanager.model.TokenBundle
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TokenBundleMappedFlowTest {

    /**
     * Every field but the token type changes with n, so a dropped, swapped or stale field fails
     * the test; expiresIn is 3600 times n, giving 3600 and 7200.
     */
    private fun proto(n: Int) = com.codelab.android.datastore.TokenBundle.newBuilder()
        .setAccessToken("access$n").setTokenType("Bearer").setRefreshToken("refresh$n")
        .setExpiresIn(3600 * n).setScope("qna$n").build()

    @Test
    fun collectingMapsEachUpstreamBundleFieldByField() {
        val mapped = runBlocking { TokenBundleMappedFlow(flowOf(proto(1), proto(2))).toList() }
        assertEquals(
            listOf(
                TokenBundle("access1", "Bearer", "refresh1", 3600, "qna1"),
                TokenBundle("access2", "Bearer", "refresh2", 7200, "qna2")
            ),
            mapped
        )
    }
}
