/*
 * Tests the native module end to end under Robolectric. A local API stub answers real HTTP
 * requests, and the main looper is driven by hand. call turns a pair of React callbacks into one
 * value, and await idles the main looper while it polls, so answers posted from the request thread
 * are delivered. init, questions and fromApi set up a session, read the list and act on the stub
 * directly. screen walks a shown dialog's Compose semantics tree so tests can read texts and click
 * nodes.
 */
package com.elritro.apteanevents.qna

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import com.elritro.apteanevents.QnaManagerPackage
import com.elritro.apteanevents.R
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.HostContext
import stubs.QnaApiStub
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Tries up to 300 times, sleeping 10 ms between tries, for about three seconds in all. It idles
 * the main looper before each check so that posted answers run. For example, an answer posted
 * after 25 ms is seen on the third or fourth try.
 */
internal fun <T> await(value: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("no answer")
}

// "ok" or "fail", with what the module called back with
internal fun call(method: (fail: Callback, ok: Callback) -> Unit): Pair<String, Any?> {
    // Keeps only the first argument of the callback; if both callbacks fired, the later one
    // overwrites the earlier.
    var answer: Pair<String, Any?>? = null
    fun callback(name: String) = object : Callback {
        override fun invoke(vararg args: Any?) {
            answer = name to args.firstOrNull()
        }
    }
    // The module answers asynchronously, so the result is awaited rather than read right away.
    method(callback("fail"), callback("ok"))
    return await { answer }
}

@RunWith(RobolectricTestRunner::class)
class QnaManagerNativeModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val apiUrl = app.getString(R.string.qna_api_url)
    /**
     * A new stub is started for each test instance, since JUnit creates one instance per test, and
     * stopApi closes it.
     */
    private val api = QnaApiStub(URL(apiUrl).port)
    private val host = HostContext(app)
    private val module = QnaManagerPackage().createNativeModules(host).single() as QnaManagerNativeModule
    private val tokens = JavaOnlyMap.of("access_token", "access-dana", "refresh_token", "refresh-dana")
    /**
     * Lazy, so tests that open no dialog never build an activity.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @After
    fun stopApi() = api.close()

    private fun details(sessionId: Int) = call { fail, ok -> module.getQnaSessionDetails(tokens, 12, sessionId, fail, ok) }

    /**
     * Takes the session details straight from the API. The empty mainColorLighten makes the sheet
     * fall back to its default colour.
     */
    private fun init(sessionId: Int = 101) = module.initQnaManager(tokens, details(sessionId).second as ReadableMap,
        JavaOnlyMap.of("mainColor", "#004488", "buttonTextColor", "#FFFFFF", "mainColorLighten", ""))

    /**
     * Numbers in bridge arrays come back as Double, which is why vote counts are compared as 2.0
     * and 0.0.
     */
    private fun questions(n: Int, from: QnaManagerNativeModule = module) =
        (call { fail, ok -> from.getQuestionsByCreatedTime(n, fail, ok) }.second as ReadableArray).toArrayList()
            .map { it as Map<*, *> }

    /**
     * Talks to the stub directly with any token, bypassing the module. Because it always writes a
     * body, HttpURLConnection sends every such call as a POST.
     */
    private fun fromApi(path: String, token: String, body: String = "") =
        (URL(apiUrl + path).openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer $token")
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            inputStream.reader().readText()
        }

    // Dana asks a question and the moderator posts it
    private fun postOwnQuestion() {
        // The new question's id is read back from the stub's data as the last one added.
        fromApi("qna-sessions/qs-101/questions", "access-dana", """{"question":"Next?"}""")
        fromApi("moderator/questions/${api.data.questions.last().id}/post", "access-sam")
    }

    /**
     * Returns the value under key from each matching event, in the order the host received the
     * events.
     */
    private fun events(name: String, key: String) = host.events.filter { it.first == name }.map { it.second.getString(key) }

    /**
     * Uses the last dialog fragment and the semantics owner of its ComposeView root.
     */
    private fun screen(): List<SemanticsNode> {
        val dialog = await { activity.supportFragmentManager.fragments.lastOrNull() as? DialogFragment }
        val root = ((dialog.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode
        // generateSequence stops at the first level with no children, so the list holds the root
        // first, then every node one depth at a time.
        return generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
    }

    /**
     * Nodes without text are skipped, and a node with several text parts joins them with commas.
     */
    private fun List<SemanticsNode>.texts() = mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    /**
     * Runs the OnClick action of the first node whose only text equals text, and throws if no such
     * node exists.
     */
    private fun click(text: String) = screen().first { listOf(it).texts() == listOf(text) }.config[SemanticsActions.OnClick].action!!()

    @Test
    fun modulesOfThePackageShareTheSingletonManager() {
        init()
        val other = QnaManagerPackage().createNativeModules(host).single() as QnaManagerNativeModule
        assertEquals("QnaManagerNativeModule", other.name)
        assertEquals(listOf("q2", "q1"), questions(5, other).map { it["id"] })
    }

    @Test
    fun sessionDetailsComeFromTheApiOrFailWithItsCode() {
        val (answer, map) = details(101)
        assertEquals("ok" to "Sam Reyes", answer to (map as ReadableMap).getString("moderatorName"))
        val (failed, error) = details(999)
        assertEquals("fail" to 404, failed to (error as ReadableMap).getInt("code"))
    }

    @Test
    fun initKeepsTheSessionForLaterCalls() {
        init(102)
        assertEquals(listOf("q4"), questions(5).map { it["id"] })
    }

    @Test
    fun questionsAreThePostedOnesNewestFirstAtMostN() {
        init()
        val newest = mapOf("id" to "q2", "question" to "Is there a roadmap for 2027?", "anonymous" to true,
            "createdTime" to "2026-12-01T09:05:00Z", "votes" to 0.0, "isOwn" to false)
        assertEquals(listOf(newest), questions(1))
        assertEquals(listOf("Lee Park"), questions(2).mapNotNull { it["author"] })
    }

    @Test
    fun votesChangeTheCountOrFailWhenTheSessionDisablesThem() {
        init()
        assertEquals("ok", call { fail, ok -> module.upVoteQuestion("q1", fail, ok) }.first)
        assertEquals(2.0, questions(5).single { it["id"] == "q1" }["votes"])
        assertEquals("ok", call { fail, ok -> module.downVoteQuestion("q1", fail, ok) }.first)
        assertEquals(0.0, questions(5).single { it["id"] == "q1" }["votes"])
        init(102)
        val (answer, error) = call { fail, ok -> module.upVoteQuestion("q4", fail, ok) }
        assertEquals("fail" to 403, answer to (error as ReadableMap).getInt("code"))
    }

    @Test
    fun pollingTellsOfEachOwnPostedQuestionUntilStoppedOrPaused() {
        init()
        host.onHostResume(activity)
        module.startPollingPostedQuestions()
        val posted = { events("SUBMIT_QUESTION_STATE_UPDATE", "toastType").count { it == "posted" } }
        // Advancing the clock 5000 ms fires a delayed poll as long as the polling interval is no
        // longer than that.
        val pollOnce = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
            questions(1) // answered after the poll, on the same request thread
        }
        pollOnce()
        postOwnQuestion()
        pollOnce()
        assertEquals(1, posted())
        // While the host is paused, a posted question adds no event.
        host.onHostPause()
        postOwnQuestion()
        pollOnce()
        assertEquals(1, posted())
        host.onHostResume(activity)
        // A poll runs after resuming and before the next post, and the total reaching only 2 shows
        // that the question posted while paused was not reported.
        pollOnce()
        postOwnQuestion()
        pollOnce()
        assertEquals(2, posted())
        module.stopPolling()
        postOwnQuestion()
        pollOnce()
        assertEquals(2, posted())
    }

    @Test
    fun qnaSheetShowsThePostedQuestionsMarksTheGivenOneVotesAndTellsWhenClosed() {
        init()
        host.onHostResume(activity)
        module.showQnaQuestion("q1")
        val shown = listOf("Questions & Answers", "Is there a roadmap for 2027?", "Anonymous", "▲", "0", "▼",
            "Will the slides be shared?", "Lee Park", "▲", "1", "▼")
        await { screen().takeIf { it.texts() == shown } }
        // The node flagged as selected is the wrapping Column, and its first child's text is the
        // marked question.
        assertEquals("Will the slides be shared?", screen().single { it.config.getOrNull(SemanticsProperties.Selected) == true }.children.texts()[0])
        // Clicks the first arrow, which belongs to the newest question, then waits for its count,
        // the fifth text, to become 1.
        click("▲")
        await { screen().takeIf { it.texts()[4] == "1" } }
        (activity.supportFragmentManager.fragments.single() as DialogFragment).dismiss()
        // Dismissing the sheet reaches the listener, and the module turns that into one qnaClosed
        // event.
        assertEquals(listOf("qnaClosed"), await { events("QNA_STATE_UPDATE", "qnaEventType").ifEmpty { null } })
    }

    @Test
    fun submitDialogSendsTheQuestionOrTellsOfARefusal() {
        init()
        host.onHostResume(activity)
        module.showSubmitQuestionScreen()
        click("Send")
        assertEquals(listOf("failed"), await { events("SUBMIT_QUESTION_STATE_UPDATE", "toastType").ifEmpty { null } })
        screen().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("Is lunch included?"))
        click("Send")
        assertEquals(listOf("failed", "sent"), await { events("SUBMIT_QUESTION_STATE_UPDATE", "toastType").takeIf { it.size == 2 } })
        assertEquals("Is lunch included?" to "pending", api.data.questions.last().run { question to status })
    }
}
