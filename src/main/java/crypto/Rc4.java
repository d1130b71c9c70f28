/*
 * Implements the RC4 stream cipher. initState runs key scheduling over a 256-entry permutation.
 * applyKeystream generates the keystream and XORs it into the data in place, then writes its
 * indices back to the state so successive calls continue one stream. decryptWithDefaultKey builds
 * a fresh state from the embedded key on every call, so each call starts at the beginning of the
 * keystream. Encrypting and decrypting are the same operation.
 */
package crypto;

/**
 * RC4 流加密
 */
public class Rc4 {

    /**
     * applyKeystream mutates this state, so one instance serves exactly one continuous stream.
     */
    public static class Rc4State {
        public int indexI;
        public int indexJ;
        public int[] sBox = new int[256];
    }

    /**
     * A null key returns null. An empty key makes i % key.length() throw ArithmeticException,
     * which is caught and returns null. Key characters are used as char values, so values above
     * 255 still fold in through % 256.
     */
    public static Rc4State initState(String key) {
        Rc4State state = null;
        if (key != null) {
            state = new Rc4State();
            for (int i = 0; i < 256; i++) {
                state.sBox[i] = i;
            }
            state.indexI = 0;
            state.indexJ = 0;
            int i = 0;
            int j = 0;
            try {
                for (i = 0; i < 256; i++) {
                    // For example, with key "ab" at i = 0, j = (97 + 0 + 0) % 256 = 97, so sBox[0]
                    // and sBox[97] are swapped.
                    j = (key.charAt(i % key.length()) + state.sBox[i] + j) % 256;
                    int swap = state.sBox[i];
                    state.sBox[i] = state.sBox[j];
                    state.sBox[j] = swap;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return state;
    }

    /**
     * The input array itself is overwritten and returned. If data or state is null, the method
     * returns null and leaves the state untouched. An empty array comes back unchanged.
     */
    public static byte[] applyKeystream(byte[] data, Rc4State state) {
        byte[] result = null;
        int i, j;
        if (data != null && state != null) {
            i = state.indexI;
            j = state.indexJ;
            for (int n = 0; n < data.length; n++) {
                i = (i + 1) % 256;
                j = (j + state.sBox[i]) % 256;
                int swap = state.sBox[i];
                state.sBox[i] = state.sBox[j];
                state.sBox[j] = swap;
                int keyStream = (state.sBox[i] + state.sBox[j]) % 256;
                data[n] ^= state.sBox[keyStream];
            }
            state.indexI = i;
            state.indexJ = j;
            result = data;
        }
        return result;
    }

    /**
     * Returns null for null input; otherwise it returns the same array, XORed with the keystream.
     */
    public static byte[] decryptWithDefaultKey(byte[] data) {
        byte[] result = null;
        String key = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
        if (data != null) {
            Rc4State state = initState(key);
            if (state != null) {
                result = applyKeystream(data, state);
            }
        }
        return result;
    }
}
