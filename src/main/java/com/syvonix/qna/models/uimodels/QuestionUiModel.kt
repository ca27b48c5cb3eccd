package com.syvonix.qna.models.uimodels

// author is null for an anonymous question
data class QuestionUiModel(
    val id: String,
    val question: String,
    val author: String?,
    val anonymous: Boolean,
    val createdTime: String,
    val votes: Int,
    val isOwn: Boolean
)
