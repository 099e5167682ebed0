// Stand-in for the YouTube Android Player API's initialization result: no player library is
// served here. Only SUCCESS and one failure value are kept.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
