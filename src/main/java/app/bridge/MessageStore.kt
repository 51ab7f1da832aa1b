package app.bridge

import app.page.Page
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/**
 * The bridge's running jobs and the pages opened through it, each under the id the page was given.
 */
class MessageStore {
    val jobs: MutableMap<Int, Job> = ConcurrentHashMap()
    val pages: MutableMap<Int, Page> = ConcurrentHashMap()
}

typealias PageRegistry = MessageStore
