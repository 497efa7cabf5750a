package topic

/** A topic page that has a native (Flutter) route: the route and its arguments. */
data class TopicRoute(val route: String, val arguments: Map<String, Any?>)

object TopicRouter {

    /** Topic pages open natively only in the gray (trial) channel; every other url stays H5. */
    fun match(url: String?, zbId: String?, isGray: Boolean): TopicRoute? {
        if (!isGray || url.isNullOrEmpty()) return null
        val topicId = com.norvovia.utils.WebViewConfig.getTopicIdByPageUrl(url)
        if (topicId.isEmpty()) return null
        return TopicRoute("/topic", mapOf("topicId" to topicId, "zbId" to (zbId ?: ""), "url" to url))
    }
}
