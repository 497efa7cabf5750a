// Stand-in for the permission library's request interceptor: it may explain the request (a
// rationale) before the system prompt, then lets it go on.
package ra;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    default void launchPermissionRequest(Activity activity, List<String> permissions, Runnable request) {
        request.run();
    }
}
