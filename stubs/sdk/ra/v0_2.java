// Stand-in for the permission library the app calls by minified names (XXPermissions style):
// b0(activity) starts a request, p/r/s add permissions, g sets the interceptor, t asks and reports
// to the callback. Granted permissions are reported at once; the rest go to the system prompt
// through a headless fragment.
package ra;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class v0_2 {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor = new IPermissionInterceptor() {
    };

    private v0_2(Activity activity) {
        this.activity = activity;
    }

    public static v0_2 b0(Activity activity) {
        return new v0_2(activity);
    }

    public v0_2 p(String permission) {
        permissions.add(permission);
        return this;
    }

    public v0_2 r(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public v0_2 s(String[] permissions) {
        return r(permissions);
    }

    public v0_2 s(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    public v0_2 g(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void t(h callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        if (denied.isEmpty()) {
            callback.a(new ArrayList<>(permissions), true);
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            callback.b(denied, false);
            return;
        }
        interceptor.launchPermissionRequest(activity, new ArrayList<>(permissions), () -> {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = denied.toArray(new String[0]);
            fragment.all = new ArrayList<>(permissions);
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "ra.permission").commitAllowingStateLoss();
        });
    }

    /** Asks the system for the permissions not yet granted and reports the answer. */
    public static final class RequestFragment extends Fragment {
        String[] permissions;
        List<String> all;
        h callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : all) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) granted.add(permission);
                else denied.add(permission);
            }
            if (!granted.isEmpty()) callback.a(granted, denied.isEmpty());
            // doNotAskAgain is always false in this stub, while XXPermissions passes true when a
            // denied permission can no longer be asked for.
            if (!denied.isEmpty()) callback.b(denied, false);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
