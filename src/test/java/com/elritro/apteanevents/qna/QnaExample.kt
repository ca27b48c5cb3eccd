/*
 * Takes the native module through a full host session against a local API stub: it fetches session
 * details, initializes, lists questions, upvotes the first one, then opens and closes the sheet.
 * It prints each answer and every event sent to JS. The call and await helpers from the module
 * test turn the callbacks into plain values.
 */
package com.elritro.apteanevents.qna

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.elritro.apteanevents.QnaManagerPackage
import com.elritro.apteanevents.R
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.HostContext
import stubs.QnaApiStub
import java.net.URL

// The React Native host's part, calling the module as JS would (README: mvn -B test -Dtest=QnaExample)
@RunWith(RobolectricTestRunner::class)
class QnaExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The stub listens on the port from the configured API URL and is closed by use when the
        // run ends, even after a failure.
        QnaApiStub(URL(app.getString(R.string.qna_api_url)).port).use {
            val host = HostContext(app)
            val module = QnaManagerPackage().createNativeModules(host).single() as QnaManagerNativeModule
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // Makes the activity the host's current one before any dialog is shown.
            host.onHostResume(activity)
            val tokens = JavaOnlyMap.of("access_token", "access-dana", "refresh_token", "refresh-dana")
            val details = call { fail, ok -> module.getQnaSessionDetails(tokens, 12, 101, fail, ok) }.second as ReadableMap
            println("getQnaSessionDetails: ${details.toHashMap()}")
            // The details returned by the API are passed back in as the module's session, as JS
            // would do.
            module.initQnaManager(tokens, details, JavaOnlyMap.of("mainColor", "#004488", "mainColorLighten", "#CCDDEE"))
            val questions = call { fail, ok -> module.getQuestionsByCreatedTime(5, fail, ok) }.second as ReadableArray
            println("getQuestionsByCreatedTime(5): ${questions.toArrayList()}")
            // Takes the newest question, because the list comes newest first.
            val first = questions.getMap(0).getString("id")
            println("upVoteQuestion($first): ${call { fail, ok -> module.upVoteQuestion(first, fail, ok) }.first}")
            module.showQnaQuestion(first)
            // Waits until the sheet has been added, then closes it so that the close event is
            // sent.
            await { activity.supportFragmentManager.fragments.singleOrNull() as? DialogFragment }.dismiss()
            // Waits until the host has received at least one event.
            await { host.events.ifEmpty { null } }
            host.events.forEach { (name, map) -> println("event $name: ${map.toHashMap()}") }
        }
    }
}
