/*
 * Puts MainScreen in a ComposeView inside a bottom sheet. The sheet lives in whichever fragment
 * manager SyvonixQnaManager shows it in, and it reports its closing to the listener.
 */
package com.syvonix.qna.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syvonix.qna.managers.QnaDialogListener
import com.syvonix.qna.managers.SyvonixQnaManager

/**
 * The Q&A sheet: MainScreen with questionId marked; dismissing it tells the listener.
 */
class QnaBottomSheetDialogFragment(
    private val manager: SyvonixQnaManager,
    private val questionId: String,
    private val listener: QnaDialogListener
) : BottomSheetDialogFragment() {

    /**
     * A new ComposeView is built each time the view is created, so the question list loads again
     * at that point.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply { setContent { MainScreen(manager, questionId) } }

    override fun onDismiss(dialog: DialogInterface) {
        // onDismiss runs both when the user closes the sheet and when dismiss() is called, so the
        // listener hears of either.
        super.onDismiss(dialog)
        listener.onDialogClosed()
    }
}
