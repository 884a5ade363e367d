package unnamed;

public class VideoDuration {
    private String isoDuration;
    private int millis;

    public void setIsoDuration(String isoDuration) {
        this.isoDuration = isoDuration;
    }

    public int getMillis() {
        return millis;
    }

    public void setMillis(int millis) {
        this.millis = millis;
    }
}
