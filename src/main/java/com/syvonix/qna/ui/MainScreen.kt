/*
 * Draws the Q&A list in the sheet. On first composition it asks the manager for up to 100
 * questions, keeps them in Compose state, and reloads them after each successful vote. Colours
 * come from the palette through the color extension, with fixed defaults when a colour is missing.
 * Vote arrows appear only when the stored session enables voting.
 */
package com.syvonix.qna.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.syvonix.qna.R
import com.syvonix.qna.managers.QnaLastQuestionsListener
import com.syvonix.qna.managers.QnaVoteQuestionListener
import com.syvonix.qna.managers.SyvonixQnaManager
import com.syvonix.qna.models.uimodels.QuestionUiModel
import com.syvonix.qna.usecases.QuestionsUiState
import com.syvonix.qna.usecases.VoteQuestionUiState

/**
 * Sent as the limit query, so no more than this many questions are shown.
 */
private const val QUESTIONS_LIMIT = 100

/**
 * A palette colour given to initQnaManager ("#RRGGBB"), or the default when it is empty or missing.
 */
internal fun SyvonixQnaManager.color(name: String, default: Color): Color =
    colorsPalette[name]?.takeIf { it.isNotEmpty() }?.let { Color(android.graphics.Color.parseColor(it)) }
        ?: default

/**
 * The session's posted questions under the header, the one with selectedId marked.
 */
@Composable
fun MainScreen(manager: SyvonixQnaManager, selectedId: String) {
    // Replacing the list triggers recomposition; a failed load leaves the previous list on screen.
    var questions by remember { mutableStateOf(emptyList<QuestionUiModel>()) }
    // Shared by the first-load effect and by every successful vote, so the vote counts shown come
    // from the server rather than from local changes.
    val load = {
        manager.getQuestionsByCreatedTime(QUESTIONS_LIMIT, object : QnaLastQuestionsListener {
            override fun onLastQuestions(questionsUiState: QuestionsUiState) {
                // The manager calls this on the main thread, where writing Compose state is
                // allowed.
                if (questionsUiState is QuestionsUiState.Success) questions = questionsUiState.entities
            }
        })
    }
    // Vote errors are ignored, and the list stays as it was.
    val afterVote = object : QnaVoteQuestionListener {
        override fun onSuccess() = load()
        override fun onError(error: VoteQuestionUiState.Error) {}
    }
    // Keyed on manager, so the load runs once per manager rather than on every recomposition.
    LaunchedEffect(manager) { load() }
    // An empty mainColorLighten falls back to this light blue, because color treats an empty value
    // as missing.
    val marked = manager.color("mainColorLighten", Color(0xFFBBDEFB))
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Calls the header composable directly, with the current composer and a change mask of 0.
        ComposableSingletonsMainScreen.header(currentComposer, 0)
        for (question in questions) {
            val isSelected = question.id == selectedId
            val background = if (isSelected) marked else Color.Transparent
            // The selected flag marks the matching question for accessibility services and
            // semantics queries, separately from its colour.
            Column(Modifier.fillMaxWidth().background(background).semantics { selected = isSelected }.padding(16.dp, 8.dp)) {
                Text(question.question)
                // A null author shows the localized anonymous label.
                Text(question.author ?: stringResource(R.string.qna_anonymous))
                Row {
                    // False until initQnaManager stores the session details, so no arrows are
                    // shown before then.
                    val canVote = manager.sessionDetails?.enableVote == true
                    if (canVote) Text("▲", Modifier.clickable { manager.upVoteQuestion(question.id, afterVote) }.padding(8.dp))
                    Text("${question.votes}", Modifier.padding(8.dp))
                    if (canVote) Text("▼", Modifier.clickable { manager.downVoteQuestion(question.id, afterVote) }.padding(8.dp))
                }
            }
        }
    }
}
