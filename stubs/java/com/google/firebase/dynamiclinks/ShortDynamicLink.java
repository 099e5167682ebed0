// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the real one needs Google's servers to
// shorten links. Here it only carries the locally made short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
