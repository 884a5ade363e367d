/*
 * Holds a video's length twice, as duration text and as milliseconds, each with a setter.
 */
package unnamed;

public class VideoDuration {
    private String isoDuration;
    private int millis;

    public void setIsoDuration(String isoDuration) {
        this.isoDuration = isoDuration;
    }

    public void setMillis(int millis) {
        this.millis = millis;
    }
}
