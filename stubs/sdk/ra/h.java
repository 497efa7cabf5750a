// Stand-in for the permission library the app calls by minified names (XXPermissions style):
// the result callback. a: the permissions granted (all = every one asked for); b: those denied.
package ra;

import java.util.List;

public interface h {
    void a(List<String> permissions, boolean all);

    default void b(List<String> permissions, boolean doNotAskAgain) {
    }
}
