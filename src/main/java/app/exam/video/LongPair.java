/*
 * Mutable holder for two nullable Long values, reachable both as public fields and through getters
 * and setters.
 */
package app.exam.video;

public class LongPair {
    public Long first, second;

    public Long getSecond() {
        return second;
    }

    public Long getFirst() {
        return first;
    }

    public void setSecond(Long second) {
        this.second = second;
    }

    public void setFirst(Long first) {
        this.first = first;
    }
}
