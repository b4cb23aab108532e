package app.core;

/**
 * One published step of the fake-storage test: what it is doing, bytes done of total, and the
 * speed in MB/s and seconds left once they can be estimated (null before).
 */
public final class Progress {
    public final String label;
    public final long done;
    public final long total;
    public final Double speed;
    public final Long eta;

    public Progress(String label, long done, long total, Double speed, Long eta) {
        this.label = label;
        this.done = done;
        this.total = total;
        this.speed = speed;
        this.eta = eta;
    }
}
