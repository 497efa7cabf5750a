package webcache

/** The pull-to-refresh scroll check of a web page. */
internal typealias PullRefreshBridge = app.webcache.ScrollCheckCoordinator
