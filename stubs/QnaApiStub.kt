// Stand-in for the Q&A REST API, a server that can't be had here: a small working HTTP server on
// 127.0.0.1 that keeps users, sessions, questions and votes in memory, loaded from qna-data.json.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant

class QnaApiStub(port: Int, dataFile: File = File("stubs/qna-data.json")) : AutoCloseable {
    class User(val id: String, val name: String, val accessToken: String)
    class Session(val id: String, val accountId: Int, val eventId: Int, val sessionId: Int, val moderatorName: String,
                  val enableVote: Boolean, val enableQuestionSubmission: Boolean, val enableAnonymousQuestions: Boolean)
    class Question(val id: String, val sessionId: String, val userId: String, val question: String,
                   val anonymous: Boolean, val createdTime: String, var status: String, val votes: MutableMap<String, Int>)
    class Data(val users: List<User>, val sessions: List<Session>, val questions: MutableList<Question>)

    private val gson = Gson()
    val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/", ::answer)
        server.start()
    }

    override fun close() = server.stop(0)

    // Only an access token is taken as bearer. Errors answer as plain text, the rest as JSON.
    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val user = data.users.find { exchange.requestHeaders.getFirst("Authorization") == "Bearer ${it.accessToken}" }
        val (code, body) = if (user == null) 401 to "Unknown access token" else route(exchange.requestMethod,
            uri.path.trim('/').split('/'), uri.query, exchange.requestBody.reader().readText(), user)
        val bytes = (if (code < 300) gson.toJson(body) else "$body").toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: List<String>, query: String?, body: String, user: User): Pair<Int, Any> {
        val question = data.questions.find { it.id == path[if (path[0] == "moderator") 2 else 1] }
        val session = data.sessions.find { it.id == (question?.sessionId ?: path[1]) }
        return when ("$method ${path.size} ${path[0]}") {
            "GET 4 events" -> data.sessions.find { "${it.eventId}/${it.sessionId}" == "${path[1]}/${path[3]}" }
                ?.let { 200 to it } ?: (404 to "Unknown session")
            "GET 3 qna-sessions" -> if (session == null) 404 to "Unknown session" else 200 to data.questions
                .filter { it.sessionId == session.id && it.status == "posted" }.sortedByDescending { it.createdTime }
                .take(query?.removePrefix("limit=")?.toInt() ?: Int.MAX_VALUE).map { view(it, user) }
            "POST 3 qna-sessions" -> {
                val asked = gson.fromJson(body, Map::class.java)
                val text = asked?.get("question") as? String
                when {
                    session == null -> 404 to "Unknown session"
                    !session.enableQuestionSubmission -> 403 to "Question submission is disabled"
                    text.isNullOrBlank() -> 400 to "Empty question"
                    else -> Question("q${data.questions.size + 1}", session.id, user.id, text,
                        asked["anonymous"] == true && session.enableAnonymousQuestions, Instant.now().toString(),
                        "pending", mutableMapOf()).let { data.questions += it; 201 to view(it, user) }
                }
            }
            // questions/{id}/upvote or downvote: the user's vote replaces an earlier one
            "POST 3 questions" -> when {
                question == null || path[2] !in listOf("upvote", "downvote") -> 404 to "Unknown question"
                !session!!.enableVote -> 403 to "Votes are disabled"
                else -> 200 to view(question.also { it.votes[user.id] = if (path[2] == "upvote") 1 else -1 }, user)
            }
            // moderator/questions/{id}/post: the session's moderator posts a pending question
            "POST 4 moderator" -> when {
                question == null -> 404 to "Unknown question"
                user.name != session?.moderatorName -> 403 to "Not the moderator"
                else -> 200 to view(question.also { it.status = "posted" }, user)
            }
            else -> 404 to "No such endpoint"
        }
    }

    private fun view(question: Question, user: User) = mapOf(
        "id" to question.id, "question" to question.question, "anonymous" to question.anonymous,
        "author" to data.users.find { it.id == question.userId && !question.anonymous }?.name,
        "createdTime" to question.createdTime, "votes" to question.votes.values.sum(), "isOwn" to (question.userId == user.id)
    )
}
