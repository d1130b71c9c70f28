/*
 * Immutable pair of ints, readable through the public final fields or through the getters.
 */
package cn.seltenix.baselibrary.model;

public final class IntPair {
    public final int first;
    public final int second;

    /**
     * The second value defaults to 0, so new IntPair(5) holds first 5 and second 0.
     */
    public IntPair(int first) {
        this.first = first;
        this.second = 0;
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getFirst() {
        return first;
    }

    public final int getSecond() {
        return second;
    }
}
