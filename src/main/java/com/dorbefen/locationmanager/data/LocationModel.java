/*
 * Holds one stored location record: its id, uuid, timestamp and a JSON payload parsed into a
 * JSONObject or JSONArray, with destroy and unlock passed on to the LocationDAO it was built with.
 * The rest of the class is two separate string decoders used for the constructor's error text.
 * Each one builds AES-128-style tables and round keys into its own static Object array on first
 * use. It then XORs a string's chars with a key stream made by repeatedly encrypting a 128-bit
 * state seeded from the hash of a stack frame. The two decoders share no state, and the
 * constructor passes a constant through decodeStringA and then decodeStringB.
 */
package com.dorbefen.locationmanager.data;

import android.text.TextUtils;

import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    public Integer id = null;
    /**
     * Holds a JSONObject when the text starts with '{' and a JSONArray when it starts with '['. It
     * stays null when the text is null, empty, starts with any other char or fails to parse.
     */
    public Object json = null;
    /**
     * Set by destroy before the DAO call, so it reads true even if the DAO reports failure or
     * throws.
     */
    public boolean destroyed = false;

    /**
     * Every destroy and unlock call is forwarded to this DAO with this model as the argument.
     */
    private LocationDAO dao = null;
    private String uuid;
    private String timestamp;

    /**
     * Parse failures never escape: the JSONException is logged with its message and a stack trace,
     * and the object is still built with json left null.
     */
    public LocationModel(LocationDAO dao, Integer id, String uuid, String timestamp, String json) {
        this.dao = dao;
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
        try {
            // Dispatches on the first char only. Null or empty text maps to a space and falls to
            // the default branch, and so does leading whitespace: " {}" is rejected.
            switch (TextUtils.isEmpty(json) ? ' ' : json.charAt(0)) {
                case '{': {
                    this.json = new JSONObject(json);
                    break;
                }
                case '[': {
                    this.json = new JSONArray(json);
                    break;
                }
                default: {
                    // Throws the same exception type the parsers throw, so one catch handles every
                    // failure. The message is a constant passed through decodeStringA and then
                    // decodeStringB.
                    throw new JSONException(decodeStringB(decodeStringA("")));
                }
            }
        } catch (JSONException e) {
            // Both decoders mix in a stack frame at a stored depth, so moving these decode calls
            // into another method can change the text they produce.
            TSLog.logger.error(TSLog.error(decodeStringB(decodeStringA("")) + e.getMessage()));
            e.printStackTrace();
        }
    }
    /**
     * Marks the model destroyed first, then returns whatever the DAO's destroy returns for this
     * model.
     */
    public Boolean destroy() {
        destroyed = true;
        return dao.destroy(this);
    }
    public Integer getId() {
        return id;
    }
    public Object getJson() {
        return json;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public String getUUID() {
        return uuid;
    }
    /**
     * Returns the DAO's result for unlocking this model; none of the model's own fields change.
     */
    public Boolean unlock() { return dao.unlock(this); }


    /**
     * State for decodeStringA, built on first use: [0] S-box, [1] to [4] the four round tables,
     * [5] the 44 round-key words, [6] four words XORed with the caller hash to seed the stream,
     * [7] the Integer stack depth of the caller frame.
     */
    private static Object[] cipherStateA;

    // Stores the stack depth of close19641 (found by the hash of its frame name) in cipherStateA[7].
    private static final void locateCallerFrame() {
        // Index 0 is skipped, and the scan stops at the first frame whose class name plus method
        // name hashes to the constant. If reading one frame throws, 4 is stored and the scan goes
        // on; if the whole lookup throws, 3 is stored.
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int depth = 1, length = stackTrace.length; depth < length; depth++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(stackTrace[depth].getClassName())
                            .append(stackTrace[depth].getMethodName());
                } catch (Exception x) {
                    cipherStateA[7] = 4;
                }
                if (frameName.toString().hashCode() == 1577099029) {
                    cipherStateA[7] = depth;
                    return;
                }
            }
        } catch (Exception x) {
            cipherStateA[7] = 3;
        }
    }

    /**
     * Same layout as cipherStateA, but built by close25815 and read only by decodeStringB.
     */
    private static Object[] cipherStateB;

    /**
     * XOR is its own inverse, so the same routine turns encoded text into plain text and back for
     * the same caller frame. The first call builds cipherStateB. The stream starts from the hash
     * of the class and method name of the frame at depth cipherStateB[7] in this call's stack,
     * XORed with the words in slot [6].
     */
    static final String decodeStringB(String encoded) {
        if (cipherStateB == null) close25815();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The hash comes from the live stack, so the same input gives different output when called
        // from another method or class, or from a different call depth.
        int callerHash = (stackTrace[((Integer) cipherStateB[7]).intValue()].getClassName() + stackTrace[((Integer) cipherStateB[7]).intValue()].getMethodName()).hashCode();
        int state0 = callerHash ^ ((int[]) cipherStateB[6])[0];
        int state1 = callerHash ^ ((int[]) cipherStateB[6])[1];
        int state2 = callerHash ^ ((int[]) cipherStateB[6])[2];
        int state3 = callerHash ^ ((int[]) cipherStateB[6])[3];
        int[] roundKeys = (int[]) cipherStateB[5];
        int[] table0 = (int[]) cipherStateB[1];
        int[] table1 = (int[]) cipherStateB[2];
        int[] table2 = (int[]) cipherStateB[3];
        int[] table3 = (int[]) cipherStateB[4];
        byte[] sbox = (byte[]) cipherStateB[0];
        char[] charArray = encoded.toCharArray();
        int length = charArray.length;
        try {
            for (int index = 0; index < length; index++) {
                // A new 128-bit block is made every 8 chars, giving 16 bits per char. For a
                // 10-char string, blocks are made at index 0 and 8, and index 9 uses the low half
                // of the second block's state0.
                if (index % 8 == 0) {
                    // Encrypt the running state to get the key stream for the next 8 chars
                    int s0 = state0 ^ roundKeys[0], s1 = state1 ^ roundKeys[1], s2 = state2 ^ roundKeys[2], s3 = state3 ^ roundKeys[3];
                    int round;
                    // Each pass does two table rounds, one with keys at round and one at round +
                    // 4. So round takes 4, 12, 20 and 28 and ends at 36, giving eight rounds here,
                    // one more at 36 and the S-box round at 40: ten in all after the XOR with
                    // words 0 to 3.
                    for (round = 4; round < 36; round += 4) {
                        int t0 = table0[s0 & 0xff] ^ table1[(s1 >> 8) & 0xff] ^ table2[(s2 >> 16) & 0xff] ^ table3[s3 >>> 24] ^ roundKeys[round];
                        int t1 = table0[s1 & 0xff] ^ table1[(s2 >> 8) & 0xff] ^ table2[(s3 >> 16) & 0xff] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                        int t2 = table0[s2 & 0xff] ^ table1[(s3 >> 8) & 0xff] ^ table2[(s0 >> 16) & 0xff] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                        int t3 = table0[s3 & 0xff] ^ table1[(s0 >> 8) & 0xff] ^ table2[(s1 >> 16) & 0xff] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                        round += 4;
                        s0 = table0[t0 & 0xff] ^ table1[(t1 >> 8) & 0xff] ^ table2[(t2 >> 16) & 0xff] ^ table3[t3 >>> 24] ^ roundKeys[round];
                        s1 = table0[t1 & 0xff] ^ table1[(t2 >> 8) & 0xff] ^ table2[(t3 >> 16) & 0xff] ^ table3[t0 >>> 24] ^ roundKeys[round + 1];
                        s2 = table0[t2 & 0xff] ^ table1[(t3 >> 8) & 0xff] ^ table2[(t0 >> 16) & 0xff] ^ table3[t1 >>> 24] ^ roundKeys[round + 2];
                        s3 = table0[t3 & 0xff] ^ table1[(t0 >> 8) & 0xff] ^ table2[(t1 >> 16) & 0xff] ^ table3[t2 >>> 24] ^ roundKeys[round + 3];
                    }
                    int t0 = table0[s0 & 0xff] ^ table1[(s1 >> 8) & 0xff] ^ table2[(s2 >> 16) & 0xff] ^ table3[s3 >>> 24] ^ roundKeys[round];
                    int t1 = table0[s1 & 0xff] ^ table1[(s2 >> 8) & 0xff] ^ table2[(s3 >> 16) & 0xff] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                    int t2 = table0[s2 & 0xff] ^ table1[(s3 >> 8) & 0xff] ^ table2[(s0 >> 16) & 0xff] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                    int t3 = table0[s3 & 0xff] ^ table1[(s0 >> 8) & 0xff] ^ table2[(s1 >> 16) & 0xff] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                    int last = round + 4;
                    // The last round uses the S-box alone, with no column mixing. Its output both
                    // feeds the next block and supplies the key stream, so each block depends on
                    // every earlier one. The top byte needs no mask because the shift by 24 drops
                    // the sign bits.
                    state0 = ((sbox[t0 & 0xff] & 0xff) ^ ((sbox[(t1 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t3 >>> 24] << 24)) ^ roundKeys[last + 0];
                    state1 = ((sbox[t1 & 0xff] & 0xff) ^ ((sbox[(t2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t0 >>> 24] << 24)) ^ roundKeys[last + 1];
                    state2 = ((sbox[t2 & 0xff] & 0xff) ^ ((sbox[(t3 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t1 >>> 24] << 24)) ^ roundKeys[last + 2];
                    state3 = ((sbox[t3 & 0xff] & 0xff) ^ ((sbox[(t0 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t2 >>> 24] << 24)) ^ roundKeys[last + 3];
                }
                // Even positions take the high 16 bits of a word and odd positions the low 16
                // bits, which the char cast keeps. For example, index 3 XORs with the low half of
                // state1.
                switch (index % 8) {
                    case 0:
                        charArray[index] = (char) (charArray[index] ^ (state0 >> 16));
                        break;
                    case 1:
                        charArray[index] = (char) (charArray[index] ^ state0);
                        break;
                    case 2:
                        charArray[index] = (char) (charArray[index] ^ (state1 >> 16));
                        break;
                    case 3:
                        charArray[index] = (char) (charArray[index] ^ state1);
                        break;
                    case 4:
                        charArray[index] = (char) (charArray[index] ^ (state2 >> 16));
                        break;
                    case 5:
                        charArray[index] = (char) (charArray[index] ^ state2);
                        break;
                    case 6:
                        charArray[index] = (char) (charArray[index] ^ (state3 >> 16));
                        break;
                    case 7:
                        charArray[index] = (char) (charArray[index] ^ state3);
                        break;
                }
            }
        } catch (Exception x) {
            // the rest of the string stays as it is
        }
        return new String(charArray);
    }

    // The name of this method is part of the key derivation (its frame is matched by hash); keep it.
    private static final void close19641() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256], table1 = new int[256], table2 = new int[256], table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        // Fills powers with successive powers of 3 in GF(2^8): each step XORs the value with its
        // double, reducing by 283 when bit 7 was set, so 1 becomes 3, 3 becomes 5 and 5 becomes
        // 15. The nonzero values cycle with period 255, so powers[255 - i] is the inverse of
        // powers[i].
        for (int i = 0; i < 256; i++) {
            powers[i] = power;
            power ^= (power << 1) ^ (283 * (power >>> 7));
        }
        // Zero has no inverse and never appears in powers, so its S-box entry is set directly.
        sbox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                // Putting a copy of the byte in bits 8 to 15 lets the right shifts by 4 to 7 act
                // as rotations of the low 8 bits. XORing the byte, those rotations and the
                // constant gives the affine step, and the byte cast keeps the low 8 bits.
                int inverse = powers[(255 - i)], rotated = inverse | (inverse << 8);
                sbox[powers[i]] = (byte) (rotated ^ ((rotated >> 4) ^ (rotated >> 5) ^ (rotated >> 6) ^ (rotated >> 7)) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                // Builds the mixed column for S-box output v, with bytes from low to high 2v, v,
                // v, 3v. Doubling reduces by 283 when bit 7 is set, so for v = 128 the double is
                // 27.
                int value = sbox[i] & 0xff, doubled = (value << 1) ^ ((value >>> 7) * 283), tripled = value ^ doubled, mixed = (value << 16) ^ ((tripled << 24) ^ (value << 8) ^ doubled), column = (mixed & (~(int) 0));
                table0[i] = column;
                // Java uses only the low five bits of a shift count, so >>> -8 is >>> 24. The
                // other three tables are therefore the first one rotated left by 8, 16 and 24
                // bits.
                table1[i] = (column << 8) | (column >>> -8);
                table2[i] = (column << 16) | (column >>> -16);
                table3[i] = (column >>> -24) | (column << 24);
            }
            // Each round constant is the previous one doubled with the same reduction: 1, 2, 4 and
            // so on up to 128, then 27. Only the first ten are read.
            for (int i = 0, constant = 1; i < 30; i++) {
                roundConstants[i] = constant;
                constant = ((constant >>> 7) * 283) ^ (constant << 1);
            }
        } catch (Exception x) {
            // go on with the tables built so far
        }
        // Key bytes (placeholder values)
        byte[] keyBytes = new byte[16];
        try {
            keyBytes[0] = 0;
            keyBytes[1] = 0;
            keyBytes[2] = 0;
            keyBytes[3] = 0;
            keyBytes[4] = 0;
            keyBytes[5] = 0;
            keyBytes[6] = 0;
            keyBytes[7] = 0;
        } catch (Exception x) {
            // the second half is still filled in below
        } finally {
            keyBytes[8] = 0;
            keyBytes[9] = 0;
            keyBytes[10] = 0;
            keyBytes[11] = 0;
            keyBytes[12] = 0;
            keyBytes[13] = 0;
            keyBytes[14] = 0;
            keyBytes[15] = 0;
        }
        // 44 words: four for the initial key XOR plus four for each of the 10 rounds.
        int[] key = new int[4 * (((10) + 1))];
        try {
            // Packs each four key bytes into one word, with the first byte in the lowest position.
            for (int word = 0, offset = 0; offset < 16; word++, offset += 4) {
                key[(word >> 2) * 4 + word & 3] = (keyBytes[offset] & 0xff) | ((keyBytes[offset + 1] & 0xff) << 8) | ((keyBytes[offset + 2] & 0xff) << 16) | (keyBytes[offset + 3] << 24);
            }
        } catch (Exception x) {
            // expand from the words loaded so far
        }
        try {
            // Each new word is the word four places back XORed with the previous word. At every
            // fourth word, the previous word is first rotated right by 8 bits, which moves byte 1
            // into byte 0 under this byte order. It is then run byte by byte through the S-box and
            // XORed with roundConstants[word / 4 - 1], so word 4 uses 1 and word 40 uses the tenth
            // constant.
            for (int word = 4; word < 4 * (((10) + 1)); word++) {
                int temp = key[(((((word) - 1) >> 2) * 4) + (((word) - 1) & ((1 << 2) - 1)))];
                if (word % 4 == 0) {
                    temp = substituteWord(sbox, rotateWord(temp, 8)) ^ roundConstants[word / 4 - 1];
                }
                key[(((word >> 2) * 4) + (word & ((1 << 2) - 1)))] = key[(((word - 4) >> 2) * 4) + ((word - 4) & ((1 << 2) - 1))] ^ temp;
            }
        } catch (Exception x) {
            // keep the round keys expanded so far
        }
        // locateCallerFrame writes slot [7] of this new array, so it must run after this
        // assignment.
        cipherStateA = new Object[]{sbox, table0, table1, table2, table3, key, new int[]{0, 0, 0, 0}, null};
        locateCallerFrame();
    }

    /**
     * Applies the S-box to each byte of the word in place. The top lookup needs no mask because
     * the shift by 24 drops its sign bits. The later returns are reached only if a lookup throws.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int result = sbox[(0xe)] << 16;
        try {
            result = (sbox[(word & 0xff)] & 0xff) | ((sbox[((word >> 8) & 0xff)] & 0xff) << 8) | ((sbox[((word >> 16) & 0xff)] & 0xff) << 16) | (sbox[((word >> 24) & 0xff)] << 24);
            return result;
        } catch (Exception x) {
            // fall back below
        }
        try {
            return sbox[word & 0x7f] >> 8;
        } catch (Exception x) {
            // fall back below
        }
        return result;
    }

    // Stores the stack depth of close25815 (found by the hash of its frame name) in cipherStateB[7].
    private static final void recordCallerFrame() {
        // Same search as locateCallerFrame with a different target hash, writing into
        // cipherStateB[7]. It stores 4 when reading one frame fails and 3 when the whole lookup
        // fails.
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int depth = 1, length = stackTrace.length; depth < length; depth++) {
                StringBuilder frameName = new StringBuilder();
                try {
                    frameName.append(stackTrace[depth].getClassName())
                            .append(stackTrace[depth].getMethodName());
                } catch (Exception x) {
                    cipherStateB[7] = 4;
                }
                if (frameName.toString().hashCode() == 1577905219) {
                    cipherStateB[7] = depth;
                    return;
                }
            }
        } catch (Exception x) {
            cipherStateB[7] = 3;
        }
    }

    // The name of this method is part of the key derivation (its frame is matched by hash); keep it.
    private static final void close25815() {
        // Builds the same kind of tables and key schedule as close19641, but from its own key
        // bytes and with substituteWordB and rotateRight, and stores them in cipherStateB.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256], table1 = new int[256], table2 = new int[256], table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        for (int i = 0; i < 256; i++) {
            powers[i] = power;
            power ^= (power << 1) ^ (283 * (power >>> 7));
        }
        sbox[0] = 99;
        try {
            for (int i = 0; i < 255; i++) {
                int inverse = powers[(255 - i)], rotated = inverse | (inverse << 8);
                sbox[powers[i]] = (byte) (rotated ^ ((rotated >> 4) ^ (rotated >> 5) ^ (rotated >> 6) ^ (rotated >> 7)) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int value = sbox[i] & 0xff, doubled = (value << 1) ^ ((value >>> 7) * 283), tripled = value ^ doubled, mixed = (value << 16) ^ ((tripled << 24) ^ (value << 8) ^ doubled), column = (mixed & (~(int) 0));
                table0[i] = column;
                table1[i] = (column << 8) | (column >>> -8);
                table2[i] = (column << 16) | (column >>> -16);
                table3[i] = (column >>> -24) | (column << 24);
            }
            for (int i = 0, constant = 1; i < 30; i++) {
                roundConstants[i] = constant;
                constant = ((constant >>> 7) * 283) ^ (constant << 1);
            }
        } catch (Exception x) {
            // go on with the tables built so far
        }
        // Key bytes (placeholder values)
        byte[] keyBytes = new byte[16];
        try {
            keyBytes[0] = 0;
            keyBytes[1] = 0;
            keyBytes[2] = 0;
            keyBytes[3] = 0;
            keyBytes[4] = 0;
            keyBytes[5] = 0;
            keyBytes[6] = 0;
            keyBytes[7] = 0;
        } catch (Exception x) {
            // the second half is still filled in below
        } finally {
            keyBytes[8] = 0;
            keyBytes[9] = 0;
            keyBytes[10] = 0;
            keyBytes[11] = 0;
            keyBytes[12] = 0;
            keyBytes[13] = 0;
            keyBytes[14] = 0;
            keyBytes[15] = 0;
        }
        int[] key = new int[4 * (((10) + 1))];
        try {
            for (int word = 0, offset = 0; offset < 16; word++, offset += 4) {
                key[(word >> 2) * 4 + word & 3] = (keyBytes[offset] & 0xff) | ((keyBytes[offset + 1] & 0xff) << 8) | ((keyBytes[offset + 2] & 0xff) << 16) | (keyBytes[offset + 3] << 24);
            }
        } catch (Exception x) {
            // expand from the words loaded so far
        }
        try {
            for (int word = 4; word < 4 * (((10) + 1)); word++) {
                int temp = key[(((((word) - 1) >> 2) * 4) + (((word) - 1) & ((1 << 2) - 1)))];
                if (word % 4 == 0) {
                    temp = substituteWordB(sbox, rotateRight(temp, 8)) ^ roundConstants[word / 4 - 1];
                }
                key[(((word >> 2) * 4) + (word & ((1 << 2) - 1)))] = key[(((word - 4) >> 2) * 4) + ((word - 4) & ((1 << 2) - 1))] ^ temp;
            }
        } catch (Exception x) {
            // keep the round keys expanded so far
        }
        // recordCallerFrame writes slot [7] of this new array, so it must follow this assignment.
        cipherStateB = new Object[]{sbox, table0, table1, table2, table3, key, new int[]{0, 0, 0, 0}, null};
        recordCallerFrame();
    }

    /**
     * Same block encryption and XOR as decodeStringB, but keyed and seeded from cipherStateA,
     * which close19641 builds on the first call. Neither decoder reads the other's state.
     */
    static final String decodeStringA(String encoded) {
        if (cipherStateA == null) close19641();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Same caller-dependent hash as in decodeStringB, so calling from a different method or
        // depth changes the stream.
        int callerHash = (stackTrace[((Integer) cipherStateA[7]).intValue()].getClassName() + stackTrace[((Integer) cipherStateA[7]).intValue()].getMethodName()).hashCode();
        int state0 = callerHash ^ ((int[]) cipherStateA[6])[0];
        int state1 = callerHash ^ ((int[]) cipherStateA[6])[1];
        int state2 = callerHash ^ ((int[]) cipherStateA[6])[2];
        int state3 = callerHash ^ ((int[]) cipherStateA[6])[3];
        int[] roundKeys = (int[]) cipherStateA[5];
        int[] table0 = (int[]) cipherStateA[1];
        int[] table1 = (int[]) cipherStateA[2];
        int[] table2 = (int[]) cipherStateA[3];
        int[] table3 = (int[]) cipherStateA[4];
        byte[] sbox = (byte[]) cipherStateA[0];
        char[] charArray = encoded.toCharArray();
        int length = charArray.length;
        try {
            for (int index = 0; index < length; index++) {
                if (index % 8 == 0) {
                    // Encrypt the running state to get the key stream for the next 8 chars
                    int s0 = state0 ^ roundKeys[0], s1 = state1 ^ roundKeys[1], s2 = state2 ^ roundKeys[2], s3 = state3 ^ roundKeys[3];
                    int round;
                    for (round = 4; round < 36; round += 4) {
                        int t0 = table0[s0 & 0xff] ^ table1[(s1 >> 8) & 0xff] ^ table2[(s2 >> 16) & 0xff] ^ table3[s3 >>> 24] ^ roundKeys[round];
                        int t1 = table0[s1 & 0xff] ^ table1[(s2 >> 8) & 0xff] ^ table2[(s3 >> 16) & 0xff] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                        int t2 = table0[s2 & 0xff] ^ table1[(s3 >> 8) & 0xff] ^ table2[(s0 >> 16) & 0xff] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                        int t3 = table0[s3 & 0xff] ^ table1[(s0 >> 8) & 0xff] ^ table2[(s1 >> 16) & 0xff] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                        round += 4;
                        s0 = table0[t0 & 0xff] ^ table1[(t1 >> 8) & 0xff] ^ table2[(t2 >> 16) & 0xff] ^ table3[t3 >>> 24] ^ roundKeys[round];
                        s1 = table0[t1 & 0xff] ^ table1[(t2 >> 8) & 0xff] ^ table2[(t3 >> 16) & 0xff] ^ table3[t0 >>> 24] ^ roundKeys[round + 1];
                        s2 = table0[t2 & 0xff] ^ table1[(t3 >> 8) & 0xff] ^ table2[(t0 >> 16) & 0xff] ^ table3[t1 >>> 24] ^ roundKeys[round + 2];
                        s3 = table0[t3 & 0xff] ^ table1[(t0 >> 8) & 0xff] ^ table2[(t1 >> 16) & 0xff] ^ table3[t2 >>> 24] ^ roundKeys[round + 3];
                    }
                    int t0 = table0[s0 & 0xff] ^ table1[(s1 >> 8) & 0xff] ^ table2[(s2 >> 16) & 0xff] ^ table3[s3 >>> 24] ^ roundKeys[round];
                    int t1 = table0[s1 & 0xff] ^ table1[(s2 >> 8) & 0xff] ^ table2[(s3 >> 16) & 0xff] ^ table3[s0 >>> 24] ^ roundKeys[round + 1];
                    int t2 = table0[s2 & 0xff] ^ table1[(s3 >> 8) & 0xff] ^ table2[(s0 >> 16) & 0xff] ^ table3[s1 >>> 24] ^ roundKeys[round + 2];
                    int t3 = table0[s3 & 0xff] ^ table1[(s0 >> 8) & 0xff] ^ table2[(s1 >> 16) & 0xff] ^ table3[s2 >>> 24] ^ roundKeys[round + 3];
                    int last = round + 4;
                    state0 = ((sbox[t0 & 0xff] & 0xff) ^ ((sbox[(t1 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t3 >>> 24] << 24)) ^ roundKeys[last + 0];
                    state1 = ((sbox[t1 & 0xff] & 0xff) ^ ((sbox[(t2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t3 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t0 >>> 24] << 24)) ^ roundKeys[last + 1];
                    state2 = ((sbox[t2 & 0xff] & 0xff) ^ ((sbox[(t3 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t0 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t1 >>> 24] << 24)) ^ roundKeys[last + 2];
                    state3 = ((sbox[t3 & 0xff] & 0xff) ^ ((sbox[(t0 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(t1 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[t2 >>> 24] << 24)) ^ roundKeys[last + 3];
                }
                switch (index % 8) {
                    case 0:
                        charArray[index] = (char) (charArray[index] ^ (state0 >> 16));
                        break;
                    case 1:
                        charArray[index] = (char) (charArray[index] ^ state0);
                        break;
                    case 2:
                        charArray[index] = (char) (charArray[index] ^ (state1 >> 16));
                        break;
                    case 3:
                        charArray[index] = (char) (charArray[index] ^ state1);
                        break;
                    case 4:
                        charArray[index] = (char) (charArray[index] ^ (state2 >> 16));
                        break;
                    case 5:
                        charArray[index] = (char) (charArray[index] ^ state2);
                        break;
                    case 6:
                        charArray[index] = (char) (charArray[index] ^ (state3 >> 16));
                        break;
                    case 7:
                        charArray[index] = (char) (charArray[index] ^ state3);
                        break;
                }
            }
        } catch (Exception x) {
            // the rest of the string stays as it is
        }
        return new String(charArray);
    }

    /**
     * Same byte-by-byte S-box substitution as substituteWord, used only by close25815's key
     * schedule.
     */
    private static final int substituteWordB(byte[] sbox, int word) {
        int result = sbox[(0xe)] << 16;
        try {
            result = (sbox[(word & 0xff)] & 0xff) | ((sbox[((word >> 8) & 0xff)] & 0xff) << 8) | ((sbox[((word >> 16) & 0xff)] & 0xff) << 16) | (sbox[((word >> 24) & 0xff)] << 24);
            return result;
        } catch (Exception x) {
            // fall back below
        }
        try {
            return sbox[word & 0x7f] >> 8;
        } catch (Exception x) {
            // fall back below
        }
        return result;
    }

    /**
     * Rotates right by bits. Java uses only the low five bits of the shift count, so << -bits is
     * << (32 - bits) for bits 1 to 31. With 8, 0x11223344 becomes 0x44112233.
     */
    private static final int rotateWord(int value, int bits) {
        int ignored = ((bits + value) >> 24);
        return (value >>> bits | value << -bits);
    }

    /**
     * Same rotation as rotateWord, called from close25815.
     */
    private static final int rotateRight(int value, int bits) {
        int ignored = ((bits + value) >> 24);
        return (value >>> bits | value << -bits);
    }
}
