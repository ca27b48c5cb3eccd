/*
 * Sends the Q&A API calls and opens the dialogs that use them. initQnaManager stores the token,
 * session and palette that later calls read. Every public call goes through request, which does
 * the HTTP work on one background thread and posts a callback to the main looper. Polling reuses
 * getPostedQuestions in a main-thread Runnable that reschedules itself, and the polling field
 * decides whether that runnable is still live. The two dialog fragments receive this manager and
 * call back into it to submit, list and vote.
 */
package com.syvonix.qna.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvonix.qna.R
import com.syvonix.qna.models.uimodels.QnaSessionDetailsUiModel
import com.syvonix.qna.models.uimodels.QuestionUiModel
import com.syvonix.qna.ui.QnaBottomSheetDialogFragment
import com.syvonix.qna.ui.SubmitQuestionDialogFragment
import com.syvonix.qna.usecases.QnaSessionDetailsUiState
import com.syvonix.qna.usecases.QuestionsUiState
import com.syvonix.qna.usecases.VoteQuestionUiState
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Talks to the Q&A API (base URL: the qna_api_url setting) with the access token as bearer. Each
 * call runs off the main thread, and its listener is answered on the main thread.
 */
@Singleton
class SyvonixQnaManager @Inject constructor(@ApplicationContext context: Context) {
    private val gson = Gson()
    /**
     * Also holds the delayed polling runnable, so onStopPolling can take it off the queue with
     * removeCallbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    // One thread, so requests are answered in the order they were made
    private val requests = Executors.newSingleThreadExecutor()
    /**
     * Paths are appended with no separator, so the setting must end with a slash for URLs such as
     * base + events/1/qna-sessions/2 to join correctly.
     */
    private val apiUrl = context.getString(R.string.qna_api_url)
    /**
     * Delay in milliseconds between a poll's answer arriving and the next poll starting.
     */
    private val pollingInterval = context.resources.getInteger(R.integer.qna_polling_interval_ms).toLong()
    /**
     * Empty until initQnaManager is called; getQnaSessionDetails takes its own token, so it works
     * before init.
     */
    private var accessToken = ""
    /**
     * The live polling runnable. A runnable that no longer finds itself here stops rescheduling,
     * which is how a replaced or stopped poll ends even while one of its requests is in flight.
     */
    private var polling: Runnable? = null
    /**
     * Its id fills the questions paths; while it is null, the string template writes the text null
     * into the path.
     */
    internal var sessionDetails: QnaSessionDetailsUiModel? = null
    /**
     * Read through the color extension when the dialogs pick their colours.
     */
    internal var colorsPalette: Map<String, String> = emptyMap()

    /**
     * Must run before any call except getQnaSessionDetails, because the other calls read the token
     * and session id stored here.
     */
    fun initQnaManager(
        accessToken: String,
        refreshToken: String,
        sessionDetails: QnaSessionDetailsUiModel,
        colorsPalette: Map<String, String>
    ) {
        this.accessToken = accessToken
        this.sessionDetails = sessionDetails
        this.colorsPalette = colorsPalette
    }

    /**
     * Uses the token passed in rather than the stored one, so the details can be fetched first and
     * then handed to initQnaManager.
     */
    fun getQnaSessionDetails(
        accessToken: String,
        refreshToken: String,
        eventId: String,
        qnaSessionId: String,
        listener: QnaSessionDetailsListener
    ) {
        request<QnaSessionDetailsUiModel>(
            "GET", "events/$eventId/qna-sessions/$qnaSessionId", accessToken, null,
            QnaSessionDetailsUiModel::class.java,
            { code, message -> listener.onFailure(QnaSessionDetailsUiState.Error(code, message)) },
            listener::onSuccess
        )
    }

    /**
     * Appends ?limit=N to the session's questions path and wraps the answer as
     * QuestionsUiState.Success with the list or as Error.
     */
    fun getQuestionsByCreatedTime(questionsNumber: Int, listener: QnaLastQuestionsListener) {
        getPostedQuestions("?limit=$questionsNumber",
            { code, message -> listener.onLastQuestions(QuestionsUiState.Error(code, message)) },
            { listener.onLastQuestions(QuestionsUiState.Success(it)) })
    }

    /**
     * Both vote methods POST to questions/{id}/upvote or questions/{id}/downvote with no body; any
     * 2xx answer counts as success.
     */
    fun upVoteQuestion(questionId: String, listener: QnaVoteQuestionListener) =
        vote(questionId, "upvote", listener)

    fun downVoteQuestion(questionId: String, listener: QnaVoteQuestionListener) =
        vote(questionId, "downvote", listener)

    /**
     * Calls onPostedQuestion once for each of the user's own questions that the moderator posts
     * after polling began. A running poll is replaced.
     */
    fun startPollingPostedQuestions(listener: QnaPostedQuestionsListener) {
        // Clearing the old runnable first means its answer, if still in flight, is dropped and
        // does not reschedule.
        onStopPolling()
        // Stays null until the first successful poll, which only records the own ids already
        // present. For example, the first poll sees [a], so known becomes {a}; a later poll sees
        // [a, b], add(b) returns true, and the listener is called once.
        var known: MutableSet<String>? = null
        polling = object : Runnable {
            override fun run() {
                // Reschedules only after an answer has arrived and only while this runnable is
                // still the live poll, so one runnable's polls do not overlap.
                val next = { if (polling === this) mainHandler.postDelayed(this, pollingInterval) }
                // A failed poll leaves the set unchanged and just waits for the next round.
                getPostedQuestions("", { _, _ -> next() }) { questions ->
                    if (polling !== this) return@getPostedQuestions
                    val own = questions.filter { it.isOwn }.map { it.id }
                    // seen::add returns true only for an id not yet in the set, so each id is
                    // reported once however many polls return it.
                    known?.let { seen -> own.filter(seen::add).forEach { listener.onPostedQuestion() } }
                        ?: run { known = own.toMutableSet() }
                    next()
                }
            }
        }.also { it.run() }
    }

    /**
     * With no poll running this does nothing.
     */
    fun onStopPolling() {
        polling?.let(mainHandler::removeCallbacks)
        polling = null
    }

    fun startQnaBottomSheetDialogFragment(
        appCompatActivity: AppCompatActivity,
        id: String,
        listener: QnaDialogListener
    ) {
        // Each call adds a new sheet under the tag QnaBottomSheet; id is the question that
        // MainScreen marks.
        QnaBottomSheetDialogFragment(this, id, listener)
            .show(appCompatActivity.supportFragmentManager, "QnaBottomSheet")
    }

    fun showSubmitQuestionDialogFragment(
        appCompatActivity: AppCompatActivity,
        listener: QnaSubmitQuestionListener
    ) {
        SubmitQuestionDialogFragment(this, listener)
            .show(appCompatActivity.supportFragmentManager, "SubmitQuestion")
    }

    /**
     * Sends the JSON body {question, anonymous}. Any 2xx answer is parsed as Any and ignored, and
     * onAnswer gets true; an error status or no answer gives false.
     */
    internal fun submitQuestion(question: String, anonymous: Boolean, onAnswer: (sent: Boolean) -> Unit) {
        request<Any>(
            "POST", "qna-sessions/${sessionDetails?.id}/questions", accessToken,
            mapOf("question" to question, "anonymous" to anonymous), Any::class.java,
            { _, _ -> onAnswer(false) }, { onAnswer(true) }
        )
    }

    private fun vote(questionId: String, direction: String, listener: QnaVoteQuestionListener) {
        request<Any>(
            "POST", "questions/$questionId/$direction", accessToken, null, Any::class.java,
            { code, message -> listener.onError(VoteQuestionUiState.Error(code, message)) },
            { listener.onSuccess() }
        )
    }

    private fun getPostedQuestions(
        query: String,
        onError: (Int?, String?) -> Unit,
        onResult: (List<QuestionUiModel>) -> Unit
    ) {
        // The TypeToken keeps the List<QuestionUiModel> element type that a class literal would
        // lose to erasure, so Gson builds QuestionUiModel objects rather than maps.
        request(
            "GET", "qna-sessions/${sessionDetails?.id}/questions$query", accessToken, null,
            object : TypeToken<List<QuestionUiModel>>() {}.type, onError, onResult
        )
    }

    // An answer other than 2xx gives onError its HTTP status and body; no answer gives a null code
    private fun <T> request(
        method: String,
        path: String,
        token: String,
        body: Any?,
        type: Type,
        onError: (Int?, String?) -> Unit,
        onResult: (T) -> Unit
    ) {
        // All requests share the single executor thread, so a slow request delays every later one,
        // including polls.
        requests.execute {
            // The try picks the callback and returns it as a lambda, so the I/O and parsing stay
            // on this thread and only the callback runs on the main thread.
            val answer: () -> Unit = try {
                val connection = URL(apiUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = method
                connection.setRequestProperty("Authorization", "Bearer $token")
                // Votes and GETs pass no body and skip the output stream.
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                }
                // Reading responseCode sends the request if it has not gone yet and blocks until
                // the status arrives.
                val code = connection.responseCode
                // Integer division keeps the hundreds digit: 204 / 100 == 2 counts as success, and
                // 404 / 100 == 4 does not.
                if (code / 100 == 2) {
                    val result: T = connection.inputStream.reader().use { gson.fromJson(it, type) };
                    { onResult(result) }
                } else {
                    // errorStream can be null when there is no body, in which case the message is
                    // null.
                    val message = connection.errorStream?.reader()?.use { it.readText() };
                    { onError(code, message) }
                }
            } catch (e: IOException) {
                { onError(null, e.message) }
            }
            // Only IOException is caught; answers are posted to the main looper in the order the
            // requests finish, which is the order they were made.
            mainHandler.post(answer)
        }
    }
}
