/*
 * Callback interfaces through which the Q&A manager and its dialogs report results, one per
 * operation, with separate success and failure methods where an operation can fail.
 */
package com.syvonix.qna.managers

import com.syvonix.qna.models.uimodels.QnaSessionDetailsUiModel
import com.syvonix.qna.usecases.QnaSessionDetailsUiState
import com.syvonix.qna.usecases.QuestionsUiState
import com.syvonix.qna.usecases.VoteQuestionUiState

// SyvonixQnaManager answers each of these on the main thread.

interface QnaSessionDetailsListener {
    fun onFailure(error: QnaSessionDetailsUiState.Error)
    fun onSuccess(qnaSessionDetailsUiModel: QnaSessionDetailsUiModel)
}

interface QnaLastQuestionsListener {
    /**
     * One method for both outcomes: the state is Success with the list, or Error with the status
     * and body.
     */
    fun onLastQuestions(questionsUiState: QuestionsUiState)
}

interface QnaPostedQuestionsListener {
    /**
     * Called once for each newly posted own question and carries no details, so the receiver must
     * reload if it needs them.
     */
    fun onPostedQuestion()
}

interface QnaVoteQuestionListener {
    fun onSuccess()
    fun onError(error: VoteQuestionUiState.Error)
}

interface QnaDialogListener {
    fun onDialogClosed()
}

/**
 * onFail covers both a refused request and a request that got no answer at all.
 */
interface QnaSubmitQuestionListener {
    fun onSuccess()
    fun onFail()
}
