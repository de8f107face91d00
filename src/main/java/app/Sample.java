/*
 * Plain holder of a scale, a length and a rank, set together by its constructor.
 */
package app;

public final class Sample {
    public int rank;
    public int length;
    public double scale;

    Sample(double scale, int length, int rank) {
        this.scale = scale;
        this.length = length;
        this.rank = rank;
    }
}
