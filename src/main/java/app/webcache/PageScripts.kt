package app.webcache

/** JS that reports whether the page is scrolled to its top, for pull-to-refresh. */
object PullRefreshScript {
    fun buildPullRefreshScript(navigationId: Long): String = """
        (function(){
          var id = $navigationId;
          function report(){
            var top = (window.scrollY || document.documentElement.scrollTop || document.body.scrollTop || 0) <= 0;
            if (window.VzanPullRefresh) window.VzanPullRefresh.updateTopState(id, top);
          }
          window.addEventListener('scroll', report, true);
          report();
        })();
    """.trimIndent()
}

/** JS that watches the page's popups (mask layers) and reports whether one is showing. */
object HomePopupScript {
    fun buildPopupScript(navigationId: Long): String = """
        (function(){
          var id = $navigationId;
          function masks(){ return document.querySelectorAll('.van-overlay,.mask,[class*="popup"]'); }
          function visible(){
            var list = masks();
            for (var i = 0; i < list.length; i++) { if (list[i].offsetParent !== null) return true; }
            return false;
          }
          function refresh(){ if (window.VzanHomePopupBridge) window.VzanHomePopupBridge.updatePopupState(id, visible()); }
          window.__vzanHomePopupTracker = {
            refresh: refresh,
            clickMask: function(){ var list = masks(); if (list.length) list[list.length - 1].click(); refresh(); }
          };
          new MutationObserver(refresh).observe(document.body, {childList: true, subtree: true, attributes: true});
          refresh();
        })();
    """.trimIndent()
}

/** JS that tells the page how tall the native bottom bar over it is. */
object BottomInsetScript {
    fun build(inset: Int, width: Int): String? {
        if (width <= 0) return null
        return "document.documentElement.style.setProperty('--app-bottom-inset', '${inset}px');"
    }
}
