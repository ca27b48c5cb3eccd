/*
 * Result wrappers passed to the Q&A listeners. Only the questions call has a Success case; the
 * other calls report success through plain listener methods.
 */
package com.syvonix.qna.usecases

import com.syvonix.qna.models.uimodels.QuestionUiModel

// code is the API's HTTP status, or null when no answer came back.

sealed class QnaSessionDetailsUiState {
    data class Error(val code: Int?, val message: String?) : QnaSessionDetailsUiState()
}

sealed class QuestionsUiState {
    data class Success(val entities: List<QuestionUiModel>) : QuestionsUiState()
    data class Error(val code: Int?, val message: String?) : QuestionsUiState()
}

sealed class VoteQuestionUiState {
    data class Error(val code: Int?, val message: String?) : VoteQuestionUiState()
}
