/*
 * Holds one named configuration entry: a type code, current, initial and default values, a label,
 * and read-only and secret flags. The value starts as the initial value and is then read and
 * replaced through getValue and setValue. The static part of the class has two paths, decryptValue
 * and decryptFallbackValue, and each builds its own AES-128 style tables on first use: an S-box,
 * four column lookup tables and 44 expanded round-key words, all kept in an Object[8] array. Each
 * path then XORs a string's characters with a keystream made by repeatedly block-encrypting a
 * four-word state seeded from the hash of one stack frame's class and method name. That frame's
 * depth sits in slot 7 of the tables and is written by the matching record method, which runs only
 * after the array has been published. Because the transform is a plain XOR, running it twice with
 * the same seed returns the input.
 */
package com.dorbefen.locationmanager.settings;

import android.support.annotation.Nullable;

class Setting {
    /**
     * Type codes stored in type; nothing in this class branches on them, so code that reads value
     * decides how to interpret it.
     */
    public static final int TYPE_STRING = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_OBJECT = 5;
    public static final int TYPE_DOUBLE = 6;

    public int type;
    public String name;
    /**
     * Current value; the field is public, so besides setValue it can also be assigned directly.
     */
    public Object value;
    public Object initialValue;
    /**
     * Stays null unless the long constructor receives a non-null default.
     */
    public Object defaultValue;
    public String label = null;
    /**
     * Boxed flags default to false; the long constructor overwrites them only for non-null
     * arguments, so passing null keeps false.
     */
    public Boolean readOnly = false;
    public Boolean secret = false;

    /**
     * Built on first use for decryptFallbackValue: slot 0 S-box, slots 1-4 column lookup tables,
     * slot 5 round keys, slot 6 seed mask, slot 7 boxed frame depth.
     */
    private static Object[] fallbackTables;
    /**
     * Same eight-slot layout as fallbackTables, built by buildCryptTables for decryptValue.
     */
    private static Object[] cryptTables;

    public Setting(String name, int type, Object initialValue) {
        initialize(name, type, initialValue);
    }

    /**
     * A null defaultValue, readOnly or secret leaves that field at its earlier value, but label is
     * copied as given, null included.
     */
    public Setting(String name, int type, Object initialValue, @Nullable Object defaultValue, @Nullable String label, @Nullable Boolean readOnly, @Nullable Boolean secret) {
        initialize(name, type, initialValue);
        this.label = label;
        if (readOnly != null) {
            this.readOnly = readOnly;
        }
        if (secret != null) {
            this.secret = secret;
        }
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Both constructors call this first; value and initialValue end up as the same reference, so a
     * mutable initial object is shared with the current value until it is replaced.
     */
    private void initialize(String name, int type, Object initialValue) {
        this.name           = name;
        this.type           = type;
        this.initialValue   = initialValue;
        this.value          = this.initialValue;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // Finds the stack frame whose class and method name hash to the expected value and
    // stores its depth, falling back to a fixed depth when the stack cannot be read.
    private static final void recordFallbackCallerIndex() {
        // attempt becomes non-zero only when reading the stack throws; the next pass through the
        // loop then stores depth 3 and returns.
        int attempt = 0;
        while (true) {
            if (attempt != 0) {
                fallbackTables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                // Starts at 1, skipping frame 0; each frame's class name and method name are
                // concatenated and hashed with String.hashCode.
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    try {
                        builder.append(stackTrace[index].getClassName()).append(stackTrace[index].getMethodName());
                    } catch (Exception e) {
                        // An Exception while reading a frame stores 4 but keeps scanning, so a
                        // later match still overwrites it.
                        fallbackTables[7] = 4;
                    } catch (Error e) {
                        // An Error is rethrown unless the text appended so far already hashes to
                        // the target, in which case that index is kept.
                        if (builder.toString().hashCode() != 1564071829) {
                            throw e;
                        }
                        fallbackTables[7] = index;
                        return;
                    }
                    // The first matching frame wins; when no frame matches, slot 7 keeps whatever
                    // it held before.
                    if (builder.toString().hashCode() == 1564071829) {
                        fallbackTables[7] = index;
                        return;
                    }
                }
            } catch (Exception e) {
                attempt = 2;
                continue;
            }
            return;
        }
    }

    // Applies the S-box to each byte of the word.
    private static final int substituteWord(byte[] table, int word) {
        int fallbackAttempt = 0;
        // Preset result, returned only if both lookups below throw.
        int result = table[14] << 16;
        int attempt = 0;
        while (attempt == 0) {
            attempt = 3;
            int lowIndex = word & 0xff;
            try {
                // Each byte of word indexes the table and the results are reassembled in the same
                // byte positions, so word 0x00000001 becomes table[1] in the low byte and table[0]
                // in the other three. The top byte skips the & 0xff because shifting left by 24
                // pushes its sign-extension bits out.
                int lowerBytes = table[lowIndex] & 0xff | (table[word >> 8 & 0xff] & 0xff) << 8 | (table[word >> 16 & 0xff] & 0xff) << 16;
                result = table[word >> 24 & 0xff] << 24 | lowerBytes;
                return result;
            } catch (Exception e) {
            }
        }
        while (fallbackAttempt == 0) {
            fallbackAttempt = 2;
            // Reached only if the full substitution throws; it returns one entry shifted right by
            // 8.
            int index = word & 0x7f;
            try {
                return table[index] >> 8;
            } catch (Exception e) {
            }
        }
        return result;
    }

    // Decodes an obfuscated string with a keystream seeded by the calling frame's class and method name.
    static final String decryptValue(String input) {
        // Tables are built by the first call and reused by every later call.
        if (cryptTables == null) {
            buildCryptTables();
        }
        // The frame at the stored depth in this method's own stack supplies the seed, so the same
        // input gives different output depending on which class and method sit at that depth.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) cryptTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) cryptTables[7]).intValue()].getMethodName()).hashCode();
        int[] seedMask = (int[]) cryptTables[6];
        // Each state word is the caller hash XORed with one seed-mask word; these four words form
        // the block that gets encrypted.
        int state0 = callerHash ^ seedMask[0];
        int state1 = callerHash ^ seedMask[1];
        int state2 = callerHash ^ seedMask[2];
        int state3 = callerHash ^ seedMask[3];
        int[] roundKeys = (int[]) cryptTables[5];
        int[] table0 = (int[]) cryptTables[1];
        int[] table1 = (int[]) cryptTables[2];
        int[] table2 = (int[]) cryptTables[3];
        int[] table3 = (int[]) cryptTables[4];
        byte[] sbox = (byte[]) cryptTables[0];
        // Works on a fresh char array, so the input String is not altered.
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            try {
                // Every 8 characters the state is run through one block encryption
                if (index % 8 == 0) {
                    // Initial key addition with round keys 0-3.
                    int a0 = state0 ^ roundKeys[0];
                    int a1 = state1 ^ roundKeys[1];
                    int a2 = state2 ^ roundKeys[2];
                    int a3 = roundKeys[3] ^ state3;
                    int round;
                    // Each pass runs two T-table rounds, adding 4 to round inside the body and 4
                    // more in the header. Passes therefore start at round 4, 12, 20 and 28 and use
                    // keys 4 through 35 over 8 rounds.
                    for (round = 4; round < 36; round += 4) {
                        // Each output word XORs four lookups, one byte taken from each input word,
                        // with the starting word shifted by one per byte position; this folds
                        // substitution, row shifting and column mixing into one step.
                        int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                                ^ roundKeys[round];
                        int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                                ^ roundKeys[round + 1];
                        int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                                ^ roundKeys[round + 2];
                        int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                                ^ roundKeys[round + 3];
                        round += 4;
                        a0 = table0[b0 & 0xff] ^ table1[b1 >> 8 & 0xff] ^ table2[b2 >> 16 & 0xff] ^ table3[b3 >>> 24]
                                ^ roundKeys[round];
                        int mixed = table0[b1 & 0xff] ^ table1[b2 >> 8 & 0xff] ^ table2[b3 >> 16 & 0xff] ^ table3[b0 >>> 24];
                        a1 = roundKeys[round + 1] ^ mixed;
                        a2 = table0[b2 & 0xff] ^ table1[b3 >> 8 & 0xff] ^ table2[b0 >> 16 & 0xff] ^ table3[b1 >>> 24]
                                ^ roundKeys[round + 2];
                        a3 = table0[b3 & 0xff] ^ table1[b0 >> 8 & 0xff] ^ table2[b1 >> 16 & 0xff] ^ table3[b2 >>> 24]
                                ^ roundKeys[round + 3];
                    }
                    // The ninth full round uses keys 36-39, the value round holds once the loop
                    // exits.
                    int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                            ^ roundKeys[round];
                    int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                            ^ roundKeys[round + 1];
                    int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                            ^ roundKeys[round + 2];
                    int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                            ^ roundKeys[round + 3];
                    // lastRound is 40, so the final round reads keys 40-43, the last of the 44
                    // expanded words.
                    int lastRound = round + 4;
                    // The final round uses only the S-box, with no column mixing. Its output
                    // replaces the state, so each keystream block is the encryption of the
                    // previous one.
                    int word0 = sbox[b0 & 0xff] & 0xff ^ (sbox[b1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b3 >>> 24] << 24;
                    state0 = roundKeys[lastRound + 0] ^ word0;
                    int word1 = sbox[b1 & 0xff] & 0xff ^ (sbox[b2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b0 >>> 24] << 24;
                    state1 = roundKeys[lastRound + 1] ^ word1;
                    int word2 = sbox[b2 & 0xff] & 0xff ^ (sbox[b3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b1 >>> 24] << 24;
                    state2 = roundKeys[lastRound + 2] ^ word2;
                    int word3 = sbox[b3 & 0xff] & 0xff ^ (sbox[b0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b2 >>> 24] << 24;
                    state3 = roundKeys[lastRound + 3] ^ word3;
                }
            } catch (Exception e) {
                // If a block step throws, processing stops and the characters from this index on
                // are returned unchanged.
                break;
            }
            try {
                // Each state word feeds two characters. Even positions take the high 16 bits via
                // >> 16 and an explicit cast, and odd positions take the low 16 bits because ^= on
                // a char narrows the int. For index 10, 10 % 8 is 2, so it uses the high half of
                // state1 from the block made at index 8.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] ^= state0;
                        break;
                    case 2:
                        chars[index] = (char) (state1 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] ^= state1;
                        break;
                    case 4:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] ^= state2;
                        break;
                    case 6:
                        chars[index] = (char) (state3 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] ^= state3;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
        // An empty input skips the loop, but the first call still builds the tables and reads the
        // stack before returning.
        return new String(chars);
    }

    // Decodes an obfuscated string with a keystream seeded by the calling frame's class and method name.
    static final String decryptFallbackValue(String input) {
        // Same keystream construction as decryptValue, except that the S-box, lookup tables, round
        // keys, seed mask and frame depth all come from fallbackTables.
        if (fallbackTables == null) {
            buildFallbackTables();
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The depth in slot 7 comes from recordFallbackCallerIndex, which matches a different
        // target hash than recordCallerIndex.
        int callerHash = (stackTrace[((Integer) fallbackTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) fallbackTables[7]).intValue()].getMethodName()).hashCode();
        int[] seedMask = (int[]) fallbackTables[6];
        int state0 = callerHash ^ seedMask[0];
        int state1 = callerHash ^ seedMask[1];
        int state2 = callerHash ^ seedMask[2];
        int state3 = callerHash ^ seedMask[3];
        int[] roundKeys = (int[]) fallbackTables[5];
        int[] table0 = (int[]) fallbackTables[1];
        int[] table1 = (int[]) fallbackTables[2];
        int[] table2 = (int[]) fallbackTables[3];
        int[] table3 = (int[]) fallbackTables[4];
        byte[] sbox = (byte[]) fallbackTables[0];
        char[] chars = input.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            try {
                // Every 8 characters the state is run through one block encryption
                if (index % 8 == 0) {
                    int a0 = state0 ^ roundKeys[0];
                    int a1 = state1 ^ roundKeys[1];
                    int a2 = state2 ^ roundKeys[2];
                    int a3 = roundKeys[3] ^ state3;
                    int round;
                    // Same two-rounds-per-pass loop: passes at 4, 12, 20 and 28 consume keys 4-35,
                    // and keys 36-39 follow after the loop.
                    for (round = 4; round < 36; round += 4) {
                        int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                                ^ roundKeys[round];
                        int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                                ^ roundKeys[round + 1];
                        int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                                ^ roundKeys[round + 2];
                        int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                                ^ roundKeys[round + 3];
                        round += 4;
                        a0 = table0[b0 & 0xff] ^ table1[b1 >> 8 & 0xff] ^ table2[b2 >> 16 & 0xff] ^ table3[b3 >>> 24]
                                ^ roundKeys[round];
                        int mixed = table0[b1 & 0xff] ^ table1[b2 >> 8 & 0xff] ^ table2[b3 >> 16 & 0xff] ^ table3[b0 >>> 24];
                        a1 = roundKeys[round + 1] ^ mixed;
                        a2 = table0[b2 & 0xff] ^ table1[b3 >> 8 & 0xff] ^ table2[b0 >> 16 & 0xff] ^ table3[b1 >>> 24]
                                ^ roundKeys[round + 2];
                        a3 = table0[b3 & 0xff] ^ table1[b0 >> 8 & 0xff] ^ table2[b1 >> 16 & 0xff] ^ table3[b2 >>> 24]
                                ^ roundKeys[round + 3];
                    }
                    int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                            ^ roundKeys[round];
                    int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                            ^ roundKeys[round + 1];
                    int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                            ^ roundKeys[round + 2];
                    int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                            ^ roundKeys[round + 3];
                    // Keys 40-43 finish the block with S-box substitution only, and the result
                    // becomes the next state.
                    int lastRound = round + 4;
                    int word0 = sbox[b0 & 0xff] & 0xff ^ (sbox[b1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b3 >>> 24] << 24;
                    state0 = roundKeys[lastRound + 0] ^ word0;
                    int word1 = sbox[b1 & 0xff] & 0xff ^ (sbox[b2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b0 >>> 24] << 24;
                    state1 = roundKeys[lastRound + 1] ^ word1;
                    int word2 = sbox[b2 & 0xff] & 0xff ^ (sbox[b3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b1 >>> 24] << 24;
                    state2 = roundKeys[lastRound + 2] ^ word2;
                    int word3 = sbox[b3 & 0xff] & 0xff ^ (sbox[b0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sbox[b1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[b2 >>> 24] << 24;
                    state3 = roundKeys[lastRound + 3] ^ word3;
                }
            } catch (Exception e) {
                // Remaining characters are left unchanged if a block step throws.
                break;
            }
            try {
                // Same split as in decryptValue: the high half of a state word goes to even
                // positions and the low half to odd positions.
                switch (index % 8) {
                    case 0:
                        chars[index] = (char) (state0 >> 16 ^ chars[index]);
                        break;
                    case 1:
                        chars[index] ^= state0;
                        break;
                    case 2:
                        chars[index] = (char) (state1 >> 16 ^ chars[index]);
                        break;
                    case 3:
                        chars[index] ^= state1;
                        break;
                    case 4:
                        chars[index] = (char) (state2 >> 16 ^ chars[index]);
                        break;
                    case 5:
                        chars[index] ^= state2;
                        break;
                    case 6:
                        chars[index] = (char) (state3 >> 16 ^ chars[index]);
                        break;
                    case 7:
                        chars[index] ^= state3;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
        return new String(chars);
    }

    private static final int rotateRight(int value, int amount) {
        int high = amount + value >> 24;
        // Java masks int shift distances to five bits, so << -amount shifts by 32 - amount;
        // rotateRight(0x11223344, 8) gives 0x44112233.
        return value >>> amount | value << -amount;
    }

    // Finds the stack frame whose class and method name hash to the expected value and
    // stores its depth, falling back to a fixed depth when the stack cannot be read.
    private static final void recordCallerIndex() {
        // Same scan as recordFallbackCallerIndex, but it checks its own target hash and writes
        // slot 7 of cryptTables, which must already be assigned.
        int attempt = 0;
        while (true) {
            if (attempt != 0) {
                // Fixed depth stored when the stack trace itself could not be read.
                cryptTables[7] = 3;
                return;
            }
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    try {
                        builder.append(stackTrace[index].getClassName()).append(stackTrace[index].getMethodName());
                    } catch (Exception e) {
                        // Stores 4 and keeps scanning, so a later matching frame still replaces
                        // it.
                        cryptTables[7] = 4;
                    } catch (Error e) {
                        if (builder.toString().hashCode() != -1792738980) {
                            throw e;
                        }
                        cryptTables[7] = index;
                        return;
                    }
                    // The first frame whose concatenated names hash to the target fixes the depth.
                    if (builder.toString().hashCode() == -1792738980) {
                        cryptTables[7] = index;
                        return;
                    }
                }
            } catch (Exception e) {
                attempt = 2;
                continue;
            }
            return;
        }
    }

    // Applies the S-box to each byte of the word.
    private static final int substituteWordChecked(byte[] table, int word) {
        int fallbackAttempt = 0;
        int result = table[14] << 16;
        int attempt = 0;
        while (attempt == 0) {
            attempt = 3;
            int lowIndex = word & 0xff;
            try {
                // Same byte-wise substitution as substituteWord: each byte looks up its table
                // entry in place, and the top byte is unmasked because << 24 drops its sign bits.
                int lowerBytes = table[lowIndex] & 0xff | (table[word >> 8 & 0xff] & 0xff) << 8 | (table[word >> 16 & 0xff] & 0xff) << 16;
                result = table[word >> 24 & 0xff] << 24 | lowerBytes;
                return result;
            } catch (Exception e) {
            }
        }
        while (fallbackAttempt == 0) {
            fallbackAttempt = 2;
            int index = word & 0x7f;
            try {
                // Reached only when the full substitution throws.
                return table[index] >> 8;
            } catch (Exception e) {
            }
        }
        return result;
    }

    // Builds the S-box, lookup tables and expanded round keys used by decryptFallbackValue.
    private static final void buildFallbackTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            // Computes successive powers of 3 in GF(2^8): power << 1 doubles, XOR with 283 (0x11B)
            // reduces when bit 7 was set, and XOR with the old power adds it back, giving 1, 3, 5,
            // 15, 17 and so on.
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no multiplicative inverse and never appears among the powers, so its S-box
        // entry is set directly.
        sbox[0] = 0x63;
        try {
            for (int index = 0; index < 255; index++) {
                // Since 3^255 is 1, the inverse of powers[index] is powers[255 - index]; for index
                // 0 both are 1.
                int inverse = powers[255 - index];
                // Copying the byte into the next 8 bits lets right shifts by 4 to 7 act as left
                // rotations by 4 to 1 within the low byte. XOR with 0x63 and the byte cast then
                // complete the affine step.
                int spread = inverse | inverse << 8;
                sbox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int index = 0; index < 256; index++) {
                int value = sbox[index] & 0xff;
                // doubled is 2·s in the field, and the column packs 2s, s, s and 3s from the low
                // byte to the high byte. The other three tables are this column rotated left by 8,
                // 16 and 24 bits, since >>> -8 shifts by 24.
                int doubled = value << 1 ^ (value >>> 7) * 283;
                int column = (value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled) & ~0;
                table0[index] = column;
                table1[index] = column << 8 | column >>> -8;
                table2[index] = column << 16 | column >>> -16;
                table3[index] = column >>> -24 | column << 24;
            }
            int roundConstant = 1;
            // Round constants are successive doublings from 1 (1, 2, 4, up to 0x80, then 0x1B and
            // 0x36). Key expansion reads only the first 10, at index word / 4 - 1 for words 4 to
            // 40.
            for (int index = 0; index < 30; index++) {
                roundConstants[index] = roundConstant;
                roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
            }
        } catch (Exception e) {
        }
        // Fills the 16-byte key that supplies the first four round-key words.
        byte[] key = new byte[16];
        try {
            key[0] = 0;
            key[1] = 0;
            key[2] = 0;
            key[3] = 0;
            key[4] = 0;
            key[5] = 0;
            key[6] = 0;
            key[7] = 0;
        } catch (Exception e) {
        } finally {
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        int[] roundKeys = new int[44];
        int wordIndex = 0;
        try {
            // Packs each group of 4 key bytes into one little-endian word; for wordIndex 0 to 3
            // the slot expression works out to wordIndex itself.
            for (int offset = 0; offset < 16; offset += 4) {
                int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                wordIndex++;
            }
        } catch (Exception e) {
        }
        try {
            // Expands to 44 words: each word is the previous word XOR the word four back, and
            // every fourth word is first rotated, substituted and XORed with a round constant. The
            // index expressions all reduce to the plain word number; for example, word 8 takes
            // roundKeys[7] through that step with roundConstants[1] and XORs it with roundKeys[4].
            for (int word = 4; word < 44; word++) {
                int previous = roundKeys[(word - 1 >> 2) * 4 + (word - 1 & 3)];
                if (word % 4 == 0) {
                    previous = substituteWord(sbox, rotateRight(previous, 8)) ^ roundConstants[word / 4 - 1];
                }
                roundKeys[(word >> 2) * 4 + (word & 3)] = previous ^ roundKeys[(word - 4 >> 2) * 4 + (word - 4 & 3)];
            }
        } catch (Exception e) {
        }
        // Seed-mask words that decryptFallbackValue XORs into the caller hash.
        int[] seedMask = {0, 0, 0, 0};
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = seedMask;
        // Published before recordFallbackCallerIndex runs, because that method writes slot 7 of
        // this array.
        fallbackTables = tables;
        recordFallbackCallerIndex();
    }

    private static final int rotateWord(int word, int shift) {
        int high = shift + word >> 24;
        // Same rotation as rotateRight; rotateWord(0x11223344, 8) is 0x44112233.
        return word >>> shift | word << -shift;
    }

    // Builds the S-box, lookup tables and expanded round keys used by decryptValue.
    private static final void buildCryptTables() {
        // Same construction as buildFallbackTables, step for step, except that the result goes
        // into cryptTables for decryptValue.
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];
        int power = 1;
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        sbox[0] = 0x63;
        try {
            for (int index = 0; index < 255; index++) {
                int inverse = powers[255 - index];
                int spread = inverse | inverse << 8;
                // The byte-copying trick makes the right shifts act as rotations, and XOR with
                // 0x63 completes the S-box entry for each nonzero byte.
                sbox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int index = 0; index < 256; index++) {
                int value = sbox[index] & 0xff;
                int doubled = value << 1 ^ (value >>> 7) * 283;
                // Packs 2s, s, s and 3s into one column word; the other three tables hold its
                // rotations by 8, 16 and 24 bits.
                int column = (value << 8 ^ ((value ^ doubled) << 24 ^ value << 16) ^ doubled) & ~0;
                table0[index] = column;
                table1[index] = column << 8 | column >>> -8;
                table2[index] = column << 16 | column >>> -16;
                table3[index] = column >>> -24 | column << 24;
            }
            int roundConstant = 1;
            for (int index = 0; index < 30; index++) {
                roundConstants[index] = roundConstant;
                roundConstant = (roundConstant >>> 7) * 283 ^ roundConstant << 1;
            }
        } catch (Exception e) {
        }
        byte[] key = new byte[16];
        try {
            key[0] = 0;
            key[1] = 0;
            key[2] = 0;
            key[3] = 0;
            key[4] = 0;
            key[5] = 0;
            key[6] = 0;
            key[7] = 0;
        } catch (Exception e) {
        } finally {
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        int[] roundKeys = new int[44];
        int wordIndex = 0;
        try {
            for (int offset = 0; offset < 16; offset += 4) {
                // Slot reduces to wordIndex for indices 0 to 3, so the four key words land in
                // roundKeys[0..3].
                int slot = (wordIndex >> 2) * 4 + wordIndex & 3;
                roundKeys[slot] = key[offset] & 0xff | (key[offset + 1] & 0xff) << 8
                        | (key[offset + 2] & 0xff) << 16 | key[offset + 3] << 24;
                wordIndex++;
            }
        } catch (Exception e) {
        }
        try {
            for (int word = 4; word < 44; word++) {
                int previous = roundKeys[(word - 1 >> 2) * 4 + (word - 1 & 3)];
                if (word % 4 == 0) {
                    // Key expansion here calls rotateWord and substituteWordChecked, which compute
                    // the same results as rotateRight and substituteWord.
                    previous = substituteWordChecked(sbox, rotateWord(previous, 8)) ^ roundConstants[word / 4 - 1];
                }
                roundKeys[(word >> 2) * 4 + (word & 3)] = previous ^ roundKeys[(word - 4 >> 2) * 4 + (word - 4 & 3)];
            }
        } catch (Exception e) {
        }
        // Seed-mask words that decryptValue XORs into the caller hash.
        int[] seedMask = {0, 0, 0, 0};
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = seedMask;
        // Must be assigned before recordCallerIndex, which stores the frame depth into slot 7.
        cryptTables = tables;
        recordCallerIndex();
    }
}
