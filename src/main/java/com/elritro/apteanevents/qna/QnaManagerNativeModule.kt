/*
 * Bridges a React Native JavaScript layer to a Q&A manager obtained from Hilt, so JS can set up a
 * session, fetch session details and questions, vote, poll for posted questions and open native
 * dialogs. Each bridge method reads tokens or ids from its arguments and forwards them to the
 * manager with an anonymous listener. That listener's result becomes either a callback invocation
 * or a device event. Model objects reach JS by being serialized with Gson into a JSONObject and
 * then copied key by key into a WritableNativeMap. A shared AtomicBoolean records whether JS asked
 * for polling, so host pause and resume can stop and restart it without JS involvement.
 */
package com.elritro.apteanevents.qna

import androidx.appcompat.app.AppCompatActivity
import com.syvonix.qna.managers.SyvonixQnaManager
import com.syvonix.qna.managers.QnaDialogListener
import com.syvonix.qna.managers.QnaLastQuestionsListener
import com.syvonix.qna.managers.QnaPostedQuestionsListener
import com.syvonix.qna.managers.QnaSessionDetailsListener
import com.syvonix.qna.managers.QnaSubmitQuestionListener
import com.syvonix.qna.managers.QnaVoteQuestionListener
import com.syvonix.qna.models.uimodels.QnaSessionDetailsUiModel
import com.syvonix.qna.usecases.QnaSessionDetailsUiState
import com.syvonix.qna.usecases.QuestionsUiState
import com.syvonix.qna.usecases.VoteQuestionUiState
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Registered as its own lifecycle listener so polling follows the host's foreground state; error
 * results from every listener reach JS as a map with an integer code and a message.
 */
class QnaManagerNativeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context),
    LifecycleEventListener {

    // Gives access to the Hilt-provided Q&A manager from a module that is not injected itself
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface QnaModuleEntryPoint {
        fun qnaManager(): SyvonixQnaManager
    }

    /**
     * Resolved eagerly during construction through the entry point, so the Hilt singleton graph
     * must already exist when the bridge creates this module.
     */
    private val qnaManager: SyvonixQnaManager = getQnaManager()
    /**
     * Set by startPollingPostedQuestions and cleared by stopPolling; the lifecycle callbacks only
     * read it, so backgrounding never starts or stops polling that JS did not request.
     */
    private val isStartedPolling = AtomicBoolean(false)

    /**
     * Each value maps to one toastType string in getQuestionStateResult: Posted comes from the
     * polling listener, Sent and Failed from the submit dialog.
     */
    enum class QuestionState {
        Posted, Sent, Failed
    }

    init {
        // Paired with the removal in onHostDestroy.
        reactApplicationContext.addLifecycleEventListener(this)
    }

    private fun getQnaManager(): SyvonixQnaManager {
        // Looks up the singleton component through the application reached from the React context.
        val entryPoint = EntryPointAccessors.fromApplication(
            reactApplicationContext,
            QnaModuleEntryPoint::class.java
        )
        return entryPoint.qnaManager()
    }

    @ReactMethod
    fun initQnaManager(
        tokensReadableMap: ReadableMap,
        qnaSessionDetailsMap: ReadableMap,
        colorsPalette: ReadableMap
    ) {
        // Null token strings are replaced by empty strings, so the manager always receives
        // non-null tokens.
        val accessToken = tokensReadableMap.getString("access_token") ?: ""
        val refreshToken = tokensReadableMap.getString("refresh_token") ?: ""
        // Only the string fields get empty-string fallbacks; the integer and boolean fields are
        // read without defaults.
        val qnaSessionDetails = QnaSessionDetailsUiModel(
            id = qnaSessionDetailsMap.getString("id") ?: "",
            accountId = qnaSessionDetailsMap.getInt("accountId"),
            eventId = qnaSessionDetailsMap.getInt("eventId"),
            sessionId = qnaSessionDetailsMap.getInt("sessionId"),
            enableVote = qnaSessionDetailsMap.getBoolean("enableVote"),
            moderatorName = qnaSessionDetailsMap.getString("moderatorName") ?: "",
            enableQuestionSubmission = qnaSessionDetailsMap.getBoolean("enableQuestionSubmission"),
            enableAnonymousQuestions = qnaSessionDetailsMap.getBoolean("enableAnonymousQuestions")
        )
        // Only these three palette keys are forwarded; any other key in colorsPalette is ignored.
        val colorsPaletteMap = mapOf(
            "mainColor" to (colorsPalette.getString("mainColor") ?: ""),
            "buttonTextColor" to (colorsPalette.getString("buttonTextColor") ?: ""),
            "mainColorLighten" to (colorsPalette.getString("mainColorLighten") ?: "")
        )
        qnaManager.initQnaManager(
            accessToken = accessToken,
            refreshToken = refreshToken,
            sessionDetails = qnaSessionDetails,
            colorsPalette = colorsPaletteMap
        )
    }

    @ReactMethod
    fun getQnaSessionDetails(
        tokensReadableMap: ReadableMap,
        eventId: Int,
        qnaSessionId: Int,
        failureCallback: Callback,
        successCallback: Callback
    ) {
        val accessToken = tokensReadableMap.getString("access_token") ?: ""
        val refreshToken = tokensReadableMap.getString("refresh_token") ?: ""
        // The integer ids are passed as decimal strings, for example eventId 42 becomes "42".
        qnaManager.getQnaSessionDetails(
            accessToken = accessToken,
            refreshToken = refreshToken,
            eventId = "$eventId",
            qnaSessionId = "$qnaSessionId",
            listener = object : QnaSessionDetailsListener {
                override fun onFailure(error: QnaSessionDetailsUiState.Error) {
                    // A null error code is reported to JS as 0.
                    val errorCode = error.code ?: 0
                    val map = Arguments.createMap()
                    map.putInt("code", errorCode)
                    map.putString("message", error.message)
                    failureCallback.invoke(map)
                }

                override fun onSuccess(qnaSessionDetailsUiModel: QnaSessionDetailsUiModel) {
                    // If serialization fails, convertToWritableMap returns null and neither
                    // callback is invoked for this call.
                    convertToWritableMap(qnaSessionDetailsUiModel)?.let { translateMap ->
                        successCallback.invoke(translateMap)
                    }
                }
            }
        )
    }

    @ReactMethod
    fun getQuestionsByCreatedTime(
        questionsNumber: Int,
        failureCallback: Callback,
        successCallback: Callback
    ) {
        qnaManager.getQuestionsByCreatedTime(
            questionsNumber = questionsNumber,
            listener = object : QnaLastQuestionsListener {
                override fun onLastQuestions(questionsUiState: QuestionsUiState) {
                    when (questionsUiState) {
                        is QuestionsUiState.Success -> {
                            // Each entity is converted on its own and failed conversions are
                            // skipped, so five entities with one failure yield an array of four.
                            val array = WritableNativeArray()
                            for (entity in questionsUiState.entities) {
                                convertToWritableMap(entity)?.let { translateMap ->
                                    array.pushMap(translateMap)
                                }
                            }
                            // Invoked even when the array is empty.
                            successCallback.invoke(array)
                        }

                        is QuestionsUiState.Error -> {
                            val errorCode = questionsUiState.code ?: 0
                            val map = Arguments.createMap()
                            map.putInt("code", errorCode)
                            map.putString("message", questionsUiState.message)
                            failureCallback.invoke(map)
                        }
                    }

                }
            }
        )
    }

    @ReactMethod
    fun startPollingPostedQuestions() {
        // The flag is set before polling starts; the same listener instance is reused later by
        // onHostResume.
        isStartedPolling.getAndSet(true)
        qnaManager.startPollingPostedQuestions(qnaPostedQuestionsListener)
    }

    @ReactMethod
    fun downVoteQuestion(
        questionId: String,
        failureCallback: Callback,
        successCallback: Callback
    ) {
        // Follows the same callback and error mapping as upVoteQuestion.
        qnaManager.downVoteQuestion(
            questionId = questionId,
            listener = object : QnaVoteQuestionListener {
                override fun onSuccess() {
                    successCallback.invoke()
                }

                override fun onError(error: VoteQuestionUiState.Error) {
                    val errorCode = error.code ?: 0
                    val map = Arguments.createMap()
                    map.putInt("code", errorCode)
                    map.putString("message", error.message)
                    failureCallback.invoke(map)
                }
            }
        )
    }

    @ReactMethod
    fun upVoteQuestion(
        questionId: String?,
        failureCallback: Callback,
        successCallback: Callback
    ) {
        // questionId arrives nullable from JS and is asserted non-null here, so a null id throws
        // NullPointerException before the manager is called.
        qnaManager.upVoteQuestion(
            questionId = questionId!!,
            listener = object : QnaVoteQuestionListener {
                override fun onSuccess() {
                    successCallback.invoke()
                }

                override fun onError(error: VoteQuestionUiState.Error) {
                    val errorCode = error.code ?: 0
                    val map = Arguments.createMap()
                    map.putInt("code", errorCode)
                    map.putString("message", error.message)
                    failureCallback.invoke(map)
                }
            }
        )
    }

    @ReactMethod
    fun stopPolling() {
        // Clearing the flag keeps onHostResume from restarting polling once JS has stopped it.
        isStartedPolling.getAndSet(false)
        qnaManager.onStopPolling()
    }

    @ReactMethod
    fun showQnaScreen() {
        // An empty id is passed, which showQnaQuestion also uses when its id is null.
        showQnaQuestion("")
    }

    /**
     * The dialog opens only when the current activity is an AppCompatActivity; otherwise nothing
     * is shown and no event is ever sent.
     */
    @ReactMethod
    fun showQnaQuestion(questionId: String?) {
        (reactApplicationContext.currentActivity as? AppCompatActivity)?.let { fragmentActivity ->
            qnaManager.startQnaBottomSheetDialogFragment(
                appCompatActivity = fragmentActivity,
                id = questionId ?: "",
                listener = object : QnaDialogListener {
                    override fun onDialogClosed() {
                        // Closing the dialog emits QNA_STATE_UPDATE with qnaEventType set to
                        // "qnaClosed".
                        val event = Arguments.createMap()
                        event.putString(QNA_EVENT_TYPE, QNA_CLOSED_EVENT)
                        sendEvent(reactApplicationContext, QNA_STATE_UPDATE, event)
                    }
                }
            )
        }
    }

    @ReactMethod
    fun showSubmitQuestionScreen() {
        (reactApplicationContext.currentActivity as? AppCompatActivity)?.let { fragmentActivity ->
            qnaManager.showSubmitQuestionDialogFragment(
                appCompatActivity = fragmentActivity,
                listener = object : QnaSubmitQuestionListener {
                    override fun onSuccess() {
                        // Shares the SUBMIT_QUESTION_STATE_UPDATE event name with the Posted event
                        // from polling; JS tells them apart by toastType.
                        sendEvent(
                            reactContext = reactApplicationContext,
                            eventName = SUBMIT_QUESTION_STATE_UPDATE,
                            params = getQuestionStateResult(QuestionState.Sent)
                        )
                    }

                    override fun onFail() {
                        sendEvent(
                            reactContext = reactApplicationContext,
                            eventName = SUBMIT_QUESTION_STATE_UPDATE,
                            params = getQuestionStateResult(QuestionState.Failed)
                        )
                    }
                }
            )
        }
    }

    /**
     * The name under which JS finds this module in the native modules registry.
     */
    override fun getName(): String {
        return "QnaManagerNativeModule"
    }

    // Polling is paused while the host is in the background and resumed when it returns
    override fun onHostResume() {
        if (isStartedPolling.get()) {
            // Reuses the shared listener so posted-question events keep arriving under the same
            // event name after resume.
            qnaManager.startPollingPostedQuestions(qnaPostedQuestionsListener)
        }
    }

    override fun onHostPause() {
        if (isStartedPolling.get()) {
            // Only stops polling that JS started; the flag stays true so the next resume restarts
            // it.
            qnaManager.onStopPolling()
        }
    }

    override fun onHostDestroy() {
        // Unregisters so the destroyed host no longer drives polling through this module.
        reactApplicationContext.removeLifecycleEventListener(this)
    }

    private fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap
    ) {
        // Emits through RCTDeviceEventEmitter, which JS subscribes to by event name.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * One instance shared by startPollingPostedQuestions and onHostResume; each posted question
     * emits a toastType of "posted".
     */
    private val qnaPostedQuestionsListener = object : QnaPostedQuestionsListener {
        override fun onPostedQuestion() {
            sendEvent(
                reactContext = reactApplicationContext,
                eventName = SUBMIT_QUESTION_STATE_UPDATE,
                params = getQuestionStateResult(QuestionState.Posted)
            )
        }
    }

    // Serializes the object to JSON with Gson and turns it into a map for the JS side; null on failure
    internal fun convertToWritableMap(obj: Any?): WritableMap? {
        val jsonObject = try {
            // Gson output that is not a JSON object, such as "null" for a null argument, makes
            // JSONObject throw JSONException and yields null.
            JSONObject(Gson().toJson(obj))
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }

        // A second guard so any exception while building the map also yields null instead of
        // reaching the bridge.
        return try {
            jsonObject?.let { convertJsonToMap(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Recurses into nested objects; values matching none of the listed types, such as JSONArray,
     * JSONObject.NULL or a Long, fall to the else branch and become strings, so an array [1,2]
     * arrives as "[1,2]" and 3000000000 as "3000000000".
     */
    private fun convertJsonToMap(jsonObject: JSONObject): WritableMap {
        val map = WritableNativeMap()
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            when (val value = jsonObject.get(key)) {
                is JSONObject -> map.putMap(key, convertJsonToMap(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Double -> map.putDouble(key, value)
                is String -> map.putString(key, value)
                else -> map.putString(key, value.toString())
            }
        }
        return map
    }

    private fun getQuestionStateResult(questionState: QuestionState): WritableMap {
        // Builds a fresh map each call, because the bridge consumes a WritableMap once it is
        // emitted.
        val event = Arguments.createMap()
        when (questionState) {
            QuestionState.Failed -> event.putString(TOAST_TYPE, SUBMIT_QUESTION_FAILED_STATE)
            QuestionState.Sent -> event.putString(TOAST_TYPE, SUBMIT_QUESTION_SENT_STATE)
            QuestionState.Posted -> event.putString(TOAST_TYPE, SUBMIT_QUESTION_POSTED_STATE)
        }
        return event
    }

    /**
     * Event names and payload values that the JS side matches against.
     */
    companion object {
        const val QNA_CLOSED_EVENT = "qnaClosed"
        const val QNA_EVENT_TYPE = "qnaEventType"
        const val QNA_STATE_UPDATE = "QNA_STATE_UPDATE"
        const val SUBMIT_QUESTION_STATE_UPDATE = "SUBMIT_QUESTION_STATE_UPDATE"
        const val TOAST_TYPE = "toastType"
        const val SUBMIT_QUESTION_POSTED_STATE = "posted"
        const val SUBMIT_QUESTION_SENT_STATE = "sent"
        const val SUBMIT_QUESTION_FAILED_STATE = "failed"
    }
}
