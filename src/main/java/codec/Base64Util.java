/*
 * Converts between bytes and standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding)
 * using two lookup tables that the static initializer fills once. encode walks the input three
 * bytes at a time and splits each 24-bit group into four 6-bit indexes into ENCODE_TABLE, then
 * pads a one- or two-byte tail. decode first removes whitespace from a copy of the input with
 * stripWhitespace. It then reverses the mapping through DECODE_TABLE four characters at a time and
 * accepts padding only in the last group. decode reports every malformed input by returning null
 * rather than throwing.
 */
package codec;

public final class Base64Util {
    /**
     * 6 bits per Base64 character (2^6 = 64 symbols in Base64 alphabet)
     */
    public static final int ALPHABET_SIZE = 64;
    /**
     * Three 8-bit octets form one 24-bit group, which encodes to exactly four characters.
     */
    public static final int BITS_PER_GROUP = 24;
    public static final int BITS_PER_OCTET = 8;
    public static final int SHIFT_NIBBLE = 16;
    public static final int SHIFT_SEXTET = 4;
    public static final int ASCII_SIZE = 128;
    public static final int SIGN_MASK = -128;

    /**
     * Indexed directly by char value, so only ASCII characters can be looked up; entries are -1
     * for characters outside the alphabet, including '='.
     */
    public static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    /**
     * Maps a 6-bit value 0..63 to its alphabet character.
     */
    public static final char[] ENCODE_TABLE = new char[64];

    public static final char PAD_CHARACTER = '=';

    static {
        // Initialize decode table: mark all invalid chars as -1, then map valid ASCII Base64 chars
        for (int i = 0; i < ASCII_SIZE; i++) {
            // -1 is the sentinel that isValidBase64Char tests for; all 128 slots are set to it
            // before the valid ones are overwritten.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) DECODE_TABLE[i] = (byte) (i - 'A');
        // Lowercase letters follow the 26 capitals, so 'c' maps to 2 + 26 = 28.
        for (int i = 'z'; i >= 'a'; i--) DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        // Digits follow the 52 letters, so '7' maps to 7 + 52 = 59.
        for (int i = '9'; i >= '0'; i--) DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // Initialize encode table (0-63 -> A-Z, a-z, 0-9, +, /)
        for (int i = 0; i <= 25; i++) ENCODE_TABLE[i] = (char) ('A' + i);
        for (int i = 26, j = 0; i <= 51; i++, j++) ENCODE_TABLE[i] = (char) ('a' + j);
        for (int i = 52, j = 0; i <= 61; i++, j++) ENCODE_TABLE[i] = (char) ('0' + j);
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    // Removes white space from an array of characters
    public static int stripWhitespace(final char[] data) {
        // Works in place: non-whitespace characters are shifted toward the front, and the returned
        // count marks the valid prefix; characters past that count are leftovers of the original
        // content and must be ignored. A null array yields 0.
        if (data == null) return 0;
        int bytes = 0;
        int length = data.length;
        for (int i = 0; i < length; i++) {
            final char c = data[i];
            if (!isWhitespace(c)) data[bytes++] = c;
        }
        return bytes;
    }


    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        } else {
            int lengthDataBits = binaryData.length * BITS_PER_OCTET;
            if (lengthDataBits == 0) {
                return "";
            } else {
                // Output is four characters per started three-byte group; for example, 5 bytes are
                // 40 bits, which is one full triplet plus 16 leftover bits, giving 2 quartets and
                // 8 characters.
                int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
                int numberTriplets = lengthDataBits / BITS_PER_GROUP;
                int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
                char[] encodedData = new char[numberQuartet * 4];
                byte k = 0;
                byte l = 0;
                byte b2 = 0;
                byte f = 0;
                int encodedIndex = 0;
                int dataIndex = 0;


                for (int i = 0; i < numberTriplets; ++i) {
                    b2 = binaryData[dataIndex++];
                    byte b1 = binaryData[dataIndex++];
                    byte b4 = binaryData[dataIndex++];
                    l = (byte) (b1 & 0xf);
                    k = (byte) (b2 & 3);
                    // Shifting a negative byte sign-extends it, so for bytes with the top bit set
                    // the XOR clears the copied sign bits and leaves the unsigned top six bits:
                    // 0xF0 >> 2 gives ...FC, and XOR 192 leaves 0x3C = 60. The next two lines do
                    // the same for the top four and top two bits with masks 240 and 252.
                    f = (b2 & -128) == 0 ? (byte) (b2 >> 2) : (byte) (b2 >> 2 ^ 192);
                    byte val2 = (b1 & -128) == 0 ? (byte) (b1 >> 4) : (byte) (b1 >> 4 ^ 240);
                    byte val3 = (b4 & -128) == 0 ? (byte) (b4 >> 6) : (byte) (b4 >> 6 ^ 252);
                    // For "Man" (77, 97, 110): f = 19 → 'T', 1 << 4 | 6 = 22 → 'W', 1 << 2 | 1 = 5
                    // → 'F', 110 & 63 = 46 → 'u', giving "TWFu". Each index stays within 0..63
                    // because every part is masked or shifted down first.
                    encodedData[encodedIndex++] = ENCODE_TABLE[f];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(k << 4 | val2)];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2 | val3)];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(b4 & 63)];
                }

                // One leftover byte yields two characters from its 8 bits, the second holding only
                // its low two bits shifted up, followed by two pad characters.
                if (fewerThan24bits == BITS_PER_OCTET) {
                    b2 = binaryData[dataIndex];
                    k = (byte) (b2 & 3);
                    f = (b2 & -128) == 0 ? (byte) (b2 >> 2) : (byte) (b2 >> 2 ^ 192);
                    encodedData[encodedIndex++] = ENCODE_TABLE[f];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(k << 4)];
                    encodedData[encodedIndex++] = '=';
                    encodedData[encodedIndex++] = '=';
                } else if (fewerThan24bits == 16) {
                    b2 = binaryData[dataIndex++];
                    byte b1 = binaryData[dataIndex];
                    l = (byte) (b1 & 0xf);
                    k = (byte) (b2 & 3);
                    f = (b2 & -128) == 0 ? (byte) (b2 >> 2) : (byte) (b2 >> 2 ^ 192);
                    byte b3 = (b1 & -128) == 0 ? (byte) (b1 >> 4) : (byte) (b1 >> 4 ^ 240);
                    encodedData[encodedIndex++] = ENCODE_TABLE[f];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(k << 4 | b3)];
                    encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2)];
                    encodedData[encodedIndex++] = '=';
                }
                return new String(encodedData);
            }
        }
    }

    public static byte[] decode(String base64String) {
        if (base64String == null) return null;

        // toCharArray gives a fresh array, so stripping whitespace in place leaves the caller's
        // string untouched.
        final char[] sourceChars = base64String.toCharArray();
        final int pureLength = stripWhitespace(sourceChars);

        // Only the length without whitespace must be a multiple of four, and pad characters count
        // toward it, so "TQ==" passes while "TQ" returns null.
        if (pureLength % 4 != 0) {
            return null; // Invalid length
        }

        final int numberOfQuadruples = pureLength / 4;
        // An empty or whitespace-only string decodes to an empty array, not null.
        if (numberOfQuadruples == 0) return new byte[0];

        // Sized for three bytes per group; when the last group carries padding, the bytes are
        // copied into a shorter array below.
        byte[] decodedData = new byte[numberOfQuadruples * 3];

        int outputIndex = 0;
        int inputIndex = 0;

        // Process all but the last quadruple
        for (int quadrupleCount = 0; quadrupleCount < numberOfQuadruples - 1; quadrupleCount++) {

            char char1 = sourceChars[inputIndex++];
            char char2 = sourceChars[inputIndex++];
            char char3 = sourceChars[inputIndex++];
            char char4 = sourceChars[inputIndex++];

            // '=' is not in the table, so padding in any group but the last makes decoding return
            // null.
            if (!isValidBase64Char(char1) || !isValidBase64Char(char2) ||
                    !isValidBase64Char(char3) || !isValidBase64Char(char4)) {
                return null; // Invalid character in Base64 data
            }

            byte value1 = DECODE_TABLE[char1];
            byte value2 = DECODE_TABLE[char2];
            byte value3 = DECODE_TABLE[char3];
            byte value4 = DECODE_TABLE[char4];

            // Table values here are 0..63 and never negative, so the right shifts bring in zeros;
            // these lines regroup 4 × 6 bits into 3 × 8 bits, and the byte casts drop what the
            // left shifts push past 8 bits.
            decodedData[outputIndex++] = (byte) ((value1 << 2) | (value2 >> 4));
            decodedData[outputIndex++] = (byte) (((value2 & 0xf) << 4) | ((value3 >> 2) & 0xf));
            decodedData[outputIndex++] = (byte) ((value3 << 6) | value4);
        }

        // Process the final quadruple
        char char1 = sourceChars[inputIndex++];
        char char2 = sourceChars[inputIndex++];

        if (!isValidBase64Char(char1) || !isValidBase64Char(char2)) {
            return null; // Invalid characters in Base64 data
        }

        byte value1 = DECODE_TABLE[char1];
        byte value2 = DECODE_TABLE[char2];

        // The third and fourth characters are tested only after the first two pass, because either
        // may be padding.
        char char3 = sourceChars[inputIndex++];
        char char4 = sourceChars[inputIndex++];

        if (isValidBase64Char(char3) && isValidBase64Char(char4)) {
            // No padding - full quadruple
            byte value3 = DECODE_TABLE[char3];
            byte value4 = DECODE_TABLE[char4];
            decodedData[outputIndex++] = (byte) ((value1 << 2) | (value2 >> 4));
            decodedData[outputIndex++] = (byte) (((value2 & 0xf) << 4) | ((value3 >> 2) & 0xf));
            decodedData[outputIndex++] = (byte) ((value3 << 6) | value4);

            return decodedData;
        }

        // For "TQ==" (T = 19, Q = 16) the single byte is 19 << 2 | 16 >> 4 = 77. The low four bits
        // of the second value would belong to a byte that does not exist, so they must be zero or
        // the input is rejected.
        if (isPadChar(char3) && isPadChar(char4)) {
            // Two padding characters - decode into 1 byte
            if ((value2 & 0xf) != 0) {
                return null; // Invalid precision (must be zero padding)
            }

            // Resize array to exclude padding bytes
            byte[] truncatedData = new byte[numberOfQuadruples * 3 - 2];
            // Copies the bytes produced by earlier groups, three fewer than the full size;
            // outputIndex equals that count, so the tail byte lands right after them.
            System.arraycopy(decodedData, 0, truncatedData, 0, numberOfQuadruples * 3 - 3);
            truncatedData[outputIndex] = (byte) ((value1 << 2) | (value2 >> 4));
            return truncatedData;
        }

        // For "TWE=" (19, 22, 4) this yields 77 and (6 << 4) | 1 = 97. The low two bits of the
        // third value must be zero, for the same reason as with two pads.
        if (!isPadChar(char3) && isPadChar(char4)) {
            // One padding character - decode into 2 bytes
            byte value3 = DECODE_TABLE[char3];

            if ((value3 & 0x3) != 0) {
                return null; // Invalid precision (must be zero padding)
            }

            // Resize array to exclude padding bytes
            byte[] truncatedData = new byte[numberOfQuadruples * 3 - 1];
            System.arraycopy(decodedData, 0, truncatedData, 0, numberOfQuadruples * 3 - 3);
            truncatedData[outputIndex++] = (byte) ((value1 << 2) | (value2 >> 4));
            truncatedData[outputIndex++] = (byte) (((value2 & 0xf) << 4) | ((value3 >> 2) & 0xf));
            return truncatedData;
        }

        // Any other mix, such as a pad in the third position followed by a data character, is
        // treated as malformed.
        return null; // Invalid padding
    }

    public static boolean isValidBase64Char(char character) {
        // The range check comes first, so characters above 127 never index past DECODE_TABLE.
        return character < ASCII_SIZE && DECODE_TABLE[character] != -1;
    }

    public static boolean isPadChar(char c) {
        return c == PAD_CHARACTER;
    }

    public static boolean isWhitespace(final char c) {
        // Only these four characters count as whitespace; others, such as form feed, stay in the
        // input and then fail decoding as invalid characters.
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }
}
