/*
 * Stand-in for the youtubeExtractor library (not served by any registry): only the members this
 * app calls. YouTube cannot be reached from here, so an extraction finds no streams and reports
 * null, which the caller treats as "nothing to download".
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    public void extract(String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        onExtractionComplete(null, null);
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
