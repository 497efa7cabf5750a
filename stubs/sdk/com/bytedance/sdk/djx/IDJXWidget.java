// Stand-in for the short-drama SDK (com.bytedance.sdk.djx, not served): called members only.
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();

    void openDramaGallery();
}
