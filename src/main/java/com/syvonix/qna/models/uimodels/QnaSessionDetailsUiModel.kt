/*
 * Session details parsed from the API; enableVote and enableAnonymousQuestions switch the dialogs'
 * voting and anonymous-question controls.
 */
package com.syvonix.qna.models.uimodels

data class QnaSessionDetailsUiModel(
    val id: String,
    val accountId: Int,
    val eventId: Int,
    val sessionId: Int,
    val enableVote: Boolean,
    val moderatorName: String,
    val enableQuestionSubmission: Boolean,
    val enableAnonymousQuestions: Boolean
)
