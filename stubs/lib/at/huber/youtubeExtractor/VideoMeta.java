/*
 * Stand-in for the youtubeExtractor library: the extracted video's details.
 */
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String title;

    public VideoMeta(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
