package com.syvonix.qna.models.uimodels

/**
 * A posted question as the API lists it; author is null for an anonymous one, and createdTime is
 * ISO-8601 text.
 */
data class QuestionUiModel(
    val id: String,
    val question: String,
    val author: String?,
    val anonymous: Boolean,
    val createdTime: String,
    val votes: Int,
    val isOwn: Boolean
)
