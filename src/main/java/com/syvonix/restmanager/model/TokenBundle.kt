/*
 * Token response fields: access and refresh tokens, their type, lifetime and scope.
 */
package com.syvonix.restmanager.model

data class TokenBundle(
    val accessToken: String,
    val tokenType: String,
    val refreshToken: String,
    val expiresIn: Int,
    val scope: String
)
