/*
 * Asks for a question in a Compose form inside a dialog and sends it through the manager's
 * submitQuestion. The anonymity checkbox appears only when the stored session allows anonymous
 * questions, and the send button takes its colours from the palette. The API's answer reaches
 * answered on the main thread. answered tells the listener in either case but closes the dialog
 * only on success, so a refused question stays in place to be edited and sent again.
 */
package com.syvonix.qna.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import com.syvonix.qna.R
import com.syvonix.qna.managers.QnaSubmitQuestionListener
import com.syvonix.qna.managers.SyvonixQnaManager

/**
 * A question to send to the session; the API's answer goes to the listener, and a sent question
 * closes the dialog.
 */
class SubmitQuestionDialogFragment(
    private val manager: SyvonixQnaManager,
    private val listener: QnaSubmitQuestionListener
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            setContent {
                // Held with remember, so the typed text survives recomposition but not a newly
                // created view.
                var question by remember { mutableStateOf("") }
                var anonymous by remember { mutableStateOf(false) }
                Column(Modifier.padding(16.dp)) {
                    TextField(question, { question = it }, label = { Text(stringResource(R.string.qna_question_hint)) })
                    if (manager.sessionDetails?.enableAnonymousQuestions == true) {
                        Row {
                            // When the checkbox is hidden, anonymous is sent with its current
                            // value, which starts as false.
                            Checkbox(anonymous, { anonymous = it })
                            Text(stringResource(R.string.qna_ask_anonymously))
                        }
                    }
                    // Sends the current text with no local check, so an empty question is left for
                    // the API to refuse.
                    Button(
                        onClick = { manager.submitQuestion(question, anonymous, ::answered) },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = manager.color("mainColor", Color(0xFF1565C0)),
                            contentColor = manager.color("buttonTextColor", Color.White)
                        )
                    ) { Text(stringResource(R.string.qna_send)) }
                }
            }
        }

    /**
     * A failure returns early and leaves the dialog open; a success is reported before the dialog
     * is dismissed.
     */
    private fun answered(sent: Boolean) {
        if (!sent) return listener.onFail()
        listener.onSuccess()
        dismiss()
    }
}
