/*
 * Holds a Location for a position result and also carries two independent string decoders built on
 * AES-128 arithmetic. On its first call, decode or decodeFallback builds its own table set: the
 * S-box, four T-tables, a key schedule, a four-word mask and a stack-frame index. Each decoder
 * hashes the class and method name found at that frame index, XORs the hash with the mask to form
 * a 128-bit state, and re-encrypts that state every eight characters. Each character is XORed with
 * half of one state word. Each table set must be stored in its static field before its frame index
 * is recorded in slot 7.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

public class WatchPositionResult {

    public Location getLocation() {
        return location;
    }

    private Location location;

    /**
     * Stores the given reference as is, with no null check, so getLocation returns exactly what
     * was passed here.
     */
    public WatchPositionResult(Location location) {
        this.location = location;
    }


    /**
     * Slots: 0 S-box bytes, 1 to 4 the T-tables te0 to te3, 5 the 44 round-key words, 6 the four
     * mask words, 7 an Integer frame index. It stays null until the first decode call.
     */
    private static Object[] tables  = null;
    /**
     * Same slot layout as tables, but built separately by buildFallbackTables, with a different
     * mask and frame hash. It is read only by decodeFallback.
     */
    private static Object[] fallbackTables = null;

    /**
     * Rotate a 32-bit integer right by {@code n} bits.
     */
    private static final int rotateRight(final int val, final int n) {
        final int mixed = n + val >> 24;
        // Java masks an int shift count to five bits, so a shift by -n is a shift by 32-n. For n =
        // 8, 0x11223344 becomes 0x44112233. The key schedule uses this as the word rotation on
        // words packed little-endian.
        final int hi = val << (-n);   // bits shifted off the right end
        final int lo = val >>> n;     // remaining bits shifted right
        return hi | lo;
    }

    /**
     * Applies the S-box to each byte of a word.
     */
    private static final int substituteWordAlt(final byte[] sbox, final int word) {
        int fallback = 0;
        int result = sbox[14] << 16;
        int done = 0;
        while (done == 0) {
            done = 3;
            final int low = word & 0xFF;
            try {
                // Passes each of the four bytes of word through sbox and reassembles them in
                // place. For example, 0x00000001 becomes sbox[1] in the low byte and sbox[0] in
                // the other three. The top byte needs no 0xFF mask, because shifting left by 24
                // discards its sign-extension bits.
                final int lower = (sbox[low] & 0xFF) |
                                  ((sbox[(word >>  8)  & 0xFF] & 0xFF) <<  8) |
                                  ((sbox[(word >> 16)  & 0xFF] & 0xFF) << 16);
                result = (sbox[(word >> 24) & 0xFF] << 24) | lower;
                return result;
            } catch (Exception e) {
                // fall through to the masked lookup
            }
        }
        while (fallback == 0) {
            fallback = 2;
            final int index = word & 0x7F;
            try {
                return sbox[index] >> 8;
            } catch (Exception e) {
                // keep the initial value
            }
        }
        return result;
    }

    /**
     * Rotate a 32-bit integer right by {@code offset} bits.
     */
    private static final int rotateWord(final int value, final int offset) {
        final int mixed = offset + value >> 24;
        // Gives the same result as rotateRight, with the two shifted halves computed in the other
        // order. Shifting by -offset is a shift by 32-offset.
        final int r = value >>> offset;
        final int l = value << (-offset);
        return r | l;
    }

    /**
     * Applies the S-box to each byte of a word.
     */
    private static final int substituteWord(final byte[] sbox, final int word) {
        int fallback = 0;
        int result = sbox[14] << 16;
        int done = 0;
        while (done == 0) {
            done = 3;
            final int low = word & 0xFF;
            try {
                // Same lookup as substituteWordAlt. buildTables uses this copy and
                // buildFallbackTables uses the other one.
                final int lower = (sbox[low] & 0xFF) |
                                  ((sbox[(word >>  8)  & 0xFF] & 0xFF) <<  8) |
                                  ((sbox[(word >> 16)  & 0xFF] & 0xFF) << 16);
                result = (sbox[(word >> 24) & 0xFF] << 24) | lower;
                return result;
            } catch (Exception e) {
                // fall through to the masked lookup
            }
        }
        while (fallback == 0) {
            fallback = 2;
            final int index = word & 0x7F;
            try {
                return sbox[index] >> 8;
            } catch (Exception e) {
                // keep the initial value
            }
        }
        return result;
    }

    /**
     * Stores in tables[7] the index of the stack frame whose class and method name
     * match the expected hash.
     */
    private static final void recordCallerIndex() {
        // Set when fetching or scanning the stack throws. The next loop pass then stores 3 as the
        // frame index and returns.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                tables[7] = 3;
                return;
            }
            try {
                // The stack is captured inside recordCallerIndex, called from buildTables, called
                // from decode. The index stored here is a plain array position that decode later
                // applies to its own, shallower stack.
                StackTraceElement[] frames = Thread.currentThread().getStackTrace();
                int frameCount = frames.length;

                // Frame 0 is skipped. The scan stops at the first frame whose class name joined
                // with its method name has the given hashCode. If no frame matches, the loop ends
                // and slot 7 is never written.
                for (int i = 1; i < frameCount; i++) {
                    StringBuilder builder = new StringBuilder();
                    // If append throws, the inner loop stores 4 in slot 7 and leaves the labelled
                    // block. The code below then checks whatever the builder holds, and a later
                    // match still overwrites the 4.
                    int appendFailed = 0;
                    fallback: {
                        StringBuilder fqName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    tables[7] = 4;
                                    break fallback;
                                }
                                try {
                                    fqName = builder.append(frames[i].getClassName()).append(frames[i].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            // A Throwable thrown while building the name is rethrown unless the
                            // partial name already has the wanted hash, in which case this frame
                            // is recorded.
                            if (builder.toString().hashCode() != -1926771733) {
                                throw e;
                            }
                            tables[7] = i;
                            return;
                        }
                        // Only the first match is kept. If no frame matches, tables[7] stays unset
                        // and the later (Integer) cast in decode() fails.
                        if (fqName.toString().hashCode() == -1926771733) {
                            tables[7] = i;
                            return;
                        }
                        continue;
                    }
                    // Reached only after the append failed. A builder that happens to match still
                    // wins.
                    if (builder.toString().hashCode() == -1926771733) {
                        tables[7] = i;
                        return;
                    }
                }
            } catch (Exception e) {
                failed = 2;
                continue;
            }
            // The scan finished without an exception, whether or not a frame matched.
            return;
        }
    }
    /**
     * Builds the S-box, the four round tables, the round constants and the key schedule
     * and stores them in the tables[] array.
     */
    private static final void buildTables() {
        // alogTable holds the powers of 3 in GF(2^8), which the S-box is derived from. rcon has 30
        // entries, but the key schedule reads only rcon[0] to rcon[9].
        final int[] alogTable  = new int[256];
        final byte[] tSbox     = new byte[256];
        final int[] te0        = new int[256];
        final int[] te1        = new int[256];
        final int[] te2        = new int[256];
        final int[] te3        = new int[256];
        final int[] rcon       = new int[30];

        // powers of the generator 3 in GF(2^8)
        int val = 1;
        for (int i = 0; i < 256; i++) {
            alogTable[i] = val;
            // val ^ (val<<1 reduced) multiplies by 3, giving 1, 3, 5, 15 and so on. When bit 7 is
            // set, XOR with 283 (0x11B) clears bit 8, so each value stays within 0 to 255.
            val ^= val << 1 ^ (val >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its entry is just the affine constant.
        tSbox[0] = 0x63;
        int built = 0;
        while (true) {
            if (built == 0) {
                built = 2;
                try {
                    for (int i = 0; i < 255; i++) {
                        // Since 3 to the power 255 is 1, alogTable[255-i] is the multiplicative
                        // inverse of alogTable[i].
                        final int inverse = alogTable[255 - i];
                        // Copying the byte into bits 8 to 15 makes each right shift act as an
                        // 8-bit rotation. The XOR of four rotations plus 0x63 is the AES affine
                        // step, and the byte cast keeps the low 8 bits.
                        final int doubled = inverse | inverse << 8;
                        tSbox[alogTable[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int i = 0; i < 256; i++) {
                        final int s = tSbox[i] & 0xFF;
                        // Doubles s in GF(2^8). When bit 7 is set, XOR with 283 reduces the
                        // product back to 8 bits.
                        final int s2 = s << 1 ^ (s >>> 7) * 283;
                        // Packs a MixColumns column low byte first: 2s, s, s, 3s. For s = 1, s2 =
                        // 2 and column = 0x03010102.
                        final int column = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
                        te0[i] = column;
                        // A shift of -8 is a shift of 24, so te1 is column rotated left by 8
                        // (0x01010203 for s = 1). te2 and te3 are rotated by 16 and 24, so each
                        // T-table serves a different byte position.
                        te1[i] = column << 8 | column >>> -8;
                        te2[i] = column << 16 | column >>> -16;
                        te3[i] = column >>> -24 | column << 24;
                    }
                    int constant = 1;
                    // Starts at 1 and doubles in GF(2^8). 128 becomes (1*283) ^ 256 = 27, so the
                    // sequence runs 1, 2, 4, ..., 128, 27, 54.
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // AES-128 key bytes
            final byte[] key = new byte[16];
            int keyLoaded = 0;
            while (true) {
                if (keyLoaded == 0) {
                    keyLoaded++;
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
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }

                // build round keys
                final int[] roundKeys = new int[44];
                int expanded = 0;
                expand: while (expanded == 0) {
                    expanded += 3;
                    int word = 0;
                    int offset = 0;
                    // Each pass packs four key bytes into one word, then breaks back here, where
                    // loaded resets. Once offset reaches 16, the four words are in place and the
                    // expansion below runs.
                    load: while (true) {
                        int loaded = 0;
                        while (true) {
                            if (loaded == 0) {
                                loaded += 3;
                                if (offset < 16) {
                                    final int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // Little-endian packing: bytes b0 to b3 become b0 | b1<<8
                                        // | b2<<16 | b3<<24. The top byte is left unmasked because
                                        // its sign bits are shifted out.
                                        roundKeys[slot] = key[offset] & 0xFF | (key[offset + 1] & 0xFF) << 8
                                                | (key[offset + 2] & 0xFF) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Words 4 to 43 are each w[ok-4] XOR temp, where temp is the previous
                            // word. For every fourth word, temp is first rotated, substituted and
                            // XORed with rcon[ok/4-1], so word 4 uses rcon[0] = 1 and word 40 uses
                            // rcon[9]. For non-negative i, the index form (i>>2)*4+(i&3) equals i.
                            int ok = 4;
                            while (ok < 44) {
                                final int previous = (ok - 1 >> 2) * 4 + (ok - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (ok % 4 == 0) {
                                        temp = substituteWord(tSbox, rotateRight(temp, 8)) ^ rcon[ok / 4 - 1];
                                    }
                                    roundKeys[(ok >> 2) * 4 + (ok & 3)] = temp ^ roundKeys[(ok - 4 >> 2) * 4 + (ok - 4 & 3)];
                                    ok++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }

                // These four words are XORed with the caller hash to form decode's starting state.
                // buildFallbackTables uses different words, so the two decoders give different
                // keystreams for the same text and frame.
                final int[] mask = {571080234, -1190971559, 2005160189, -1558609732};
                // Slot 7 is left empty here and filled by recordCallerIndex after tables is
                // assigned.
                final Object[] result = new Object[8];
                result[0] = tSbox;
                result[1] = te0;
                result[2] = te1;
                result[3] = te2;
                result[4] = te3;
                result[5] = roundKeys;
                result[6] = mask;
                // tables must be assigned before recordCallerIndex() runs, because it writes slot 7 of this
                // array.
                tables = result;
                recordCallerIndex();
                return;
            }
        }
    }
    /**
     * XORs each character with an AES-128 keystream seeded from the calling frame's
     * class and method name.
     */
    static final String decode(String cipherText) {
        // The tables are built once, on the first call, and every later call reuses the cached
        // array.
        if (tables == null) buildTables();

        // keystream seed from the caller's frame
        final StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The seed is the hash of the class and method name at the recorded frame index. The same
        // cipherText therefore gives different output when decode is reached through a different
        // call path, so moving a call site changes its decoded text.
        final int callerHash = (frames[(Integer) tables[7]].getClassName() + frames[(Integer) tables[7]].getMethodName()).hashCode();
        final int[] mask = (int[]) tables[6];
        // The four words form the 128-bit state, each being the caller hash XOR one mask word.
        int s0 = callerHash ^ mask[0], s1 = callerHash ^ mask[1], s2 = callerHash ^ mask[2], s3 = callerHash ^ mask[3];
        final int[] rk = (int[]) tables[5];
        final int[] te0 = (int[]) tables[1];
        final int[] te1 = (int[]) tables[2];
        final int[] te2 = (int[]) tables[3];
        final int[] te3 = (int[]) tables[4];
        final byte[] sbox = (byte[]) tables[0];

        // A null cipherText throws NullPointerException here. An empty one skips the loop and
        // returns an empty string, but the tables are still built and the stack is still read
        // first.
        final char[] result = cipherText.toCharArray();
        // The outer loop runs once. break decode leaves it when position reaches the length.
        decode: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            try {
                length = result.length;
                position = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int next;
                try {
                    if (position >= length) {
                        break decode;
                    }
                    // A new keystream block is made at positions 0, 8, 16 and so on. The state is
                    // replaced by its own encryption, so each block depends on every block before
                    // it. For 20 characters, three encryptions run, and characters 16 to 19 use s0
                    // and s1 of the third block.
                    if (position % 8 == 0) {
                        // Initial AddRoundKey with rk[0..3].
                        int p0 = s0 ^ rk[0], p1 = s1 ^ rk[1], p2 = s2 ^ rk[2], p3 = rk[3] ^ s3;
                        int round;
                        // Each iteration does two rounds, round takes the values 4, 12, 20 and 28,
                        // and rk[4..35] are consumed. The loop exits with round = 36.
                        for (round = 4; round < 36; round += 4) {
                            // Each new word takes byte 0 of its own word, byte 1 of the next, byte
                            // 2 of the one after and byte 3 of the third, which is ShiftRows. The
                            // T-tables fold in SubBytes and MixColumns.
                            final int n0 = te0[p0 & 0xFF] ^ te1[(p1 >> 8) & 0xFF] ^ te2[(p2 >> 16) & 0xFF] ^ te3[p3 >>> 24] ^ rk[round];
                            final int n1 = te0[p1 & 0xFF] ^ te1[(p2 >> 8) & 0xFF] ^ te2[(p3 >> 16) & 0xFF] ^ te3[p0 >>> 24] ^ rk[round + 1];
                            final int n2 = te0[p2 & 0xFF] ^ te1[(p3 >> 8) & 0xFF] ^ te2[(p0 >> 16) & 0xFF] ^ te3[p1 >>> 24] ^ rk[round + 2];
                            final int n3 = te0[p3 & 0xFF] ^ te1[(p0 >> 8) & 0xFF] ^ te2[(p1 >> 16) & 0xFF] ^ te3[p2 >>> 24] ^ rk[round + 3];
                            round += 4;
                            p0  = te0[n0 & 0xFF] ^ te1[(n1 >> 8) & 0xFF] ^ te2[(n2 >> 16) & 0xFF] ^ te3[n3 >>> 24] ^ rk[round];
                            p1  = te0[n1 & 0xFF] ^ te1[(n2 >> 8) & 0xFF] ^ te2[(n3 >> 16) & 0xFF] ^ te3[n0 >>> 24] ^ rk[round + 1];
                            p2  = te0[n2 & 0xFF] ^ te1[(n3 >> 8) & 0xFF] ^ te2[(n0 >> 16) & 0xFF] ^ te3[n1 >>> 24] ^ rk[round + 2];
                            p3  = te0[n3 & 0xFF] ^ te1[(n0 >> 8) & 0xFF] ^ te2[(n1 >> 16) & 0xFF] ^ te3[n2 >>> 24] ^ rk[round + 3];
                        }
                        // Ninth full round, using rk[36..39].
                        final int r0 = te0[p0 & 0xFF] ^ te1[(p1 >> 8) & 0xFF] ^ te2[(p2 >> 16) & 0xFF] ^ te3[p3 >>> 24] ^ rk[round];
                        final int r1 = te0[p1 & 0xFF] ^ te1[(p2 >> 8) & 0xFF] ^ te2[(p3 >> 16) & 0xFF] ^ te3[p0 >>> 24] ^ rk[round + 1];
                        final int r2 = te0[p2 & 0xFF] ^ te1[(p3 >> 8) & 0xFF] ^ te2[(p0 >> 16) & 0xFF] ^ te3[p1 >>> 24] ^ rk[round + 2];
                        final int r3 = te0[p3 & 0xFF] ^ te1[(p0 >> 8) & 0xFF] ^ te2[(p1 >> 16) & 0xFF] ^ te3[p2 >>> 24] ^ rk[round + 3];
                        // k = 40, so the last round uses rk[40..43].
                        final int k  = round + 4;
                        // The final round uses the plain S-box with no MixColumns. The top byte is
                        // left unmasked because shifting by 24 drops its sign bits.
                        s0 = (sbox[r0 & 0xFF] & 0xFF) ^ ((sbox[(r1 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r2 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r3 >>> 24] << 24) ^ rk[k + 0];
                        s1 = (sbox[r1 & 0xFF] & 0xFF) ^ ((sbox[(r2 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r3 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r0 >>> 24] << 24) ^ rk[k + 1];
                        s2 = (sbox[r2 & 0xFF] & 0xFF) ^ ((sbox[(r3 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r0 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r1 >>> 24] << 24) ^ rk[k + 2];
                        s3 = (sbox[r3 & 0xFF] & 0xFF) ^ ((sbox[(r0 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r1 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r2 >>> 24] << 24) ^ rk[k + 3];
                    }
                    next = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (next == 0) {
                        next = 3;
                        try {
                            // Each state word covers two characters: the even one uses the high 16
                            // bits and the odd one the low 16 bits, since the char cast keeps only
                            // 16 bits. Position 3 uses the low half of s1, and position 6 uses s3
                            // >> 16. Because this is XOR, running the output through again from
                            // the same frame restores the input.
                            switch (position % 8) {
                                case 0: result[position] = (char)(result[position] ^ (s0 >> 16)); break;
                                case 1: result[position] = (char)(result[position] ^ s0);          break;
                                case 2: result[position] = (char)(result[position] ^ (s1 >> 16)); break;
                                case 3: result[position] = (char)(result[position] ^ s1);          break;
                                case 4: result[position] = (char)(result[position] ^ (s2 >> 16)); break;
                                case 5: result[position] = (char)(result[position] ^ s2);          break;
                                case 6: result[position] = (char)(result[position] ^ (s3 >> 16)); break;
                                case 7: result[position] = (char)(result[position] ^ s3);          break;
                                default: break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        // Advances one character. Positions that are not a multiple of 8 reuse the
                        // current state.
                        next = position + 1;
                        position = next;
                        break;
                    } catch (Exception e) {
                        // retry advancing to the next character
                    }
                }
            }
        }
        // toCharArray returned a copy, so the caller's string is unchanged and a new String is
        // returned.
        return new String(result);
    }
    /**
     * Builds the S-box, the four round tables, the round constants and the key schedule
     * and stores them in the fallbackTables[] array.
     */
    private static final void buildFallbackTables() {
        // Same construction as buildTables, but with the twin rotation and substitution helpers, a
        // different mask, and a result stored in fallbackTables.
        final int[] alogTable  = new int[256];
        final byte[] tSbox     = new byte[256];
        final int[] te0        = new int[256];
        final int[] te1        = new int[256];
        final int[] te2        = new int[256];
        final int[] te3        = new int[256];
        final int[] rcon       = new int[30];

        // powers of the generator 3 in GF(2^8)
        int val = 1;
        for (int i = 0; i < 256; i++) {
            alogTable[i] = val;
            val ^= val << 1 ^ (val >>> 7) * 283;
        }
        tSbox[0] = 0x63;
        int built = 0;
        while (true) {
            if (built == 0) {
                built = 2;
                try {
                    for (int i = 0; i < 255; i++) {
                        final int inverse = alogTable[255 - i];
                        final int doubled = inverse | inverse << 8;
                        tSbox[alogTable[i]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                    }
                    for (int i = 0; i < 256; i++) {
                        final int s = tSbox[i] & 0xFF;
                        final int s2 = s << 1 ^ (s >>> 7) * 283;
                        final int column = (s << 8 ^ ((s ^ s2) << 24 ^ s << 16) ^ s2) & ~0;
                        te0[i] = column;
                        te1[i] = column << 8 | column >>> -8;
                        te2[i] = column << 16 | column >>> -16;
                        te3[i] = column >>> -24 | column << 24;
                    }
                    int constant = 1;
                    for (int i = 0; i < 30; i++) {
                        rcon[i] = constant;
                        constant = (constant >>> 7) * 283 ^ constant << 1;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            // AES-128 key bytes
            final byte[] key = new byte[16];
            int keyLoaded = 0;
            while (true) {
                if (keyLoaded == 0) {
                    keyLoaded++;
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
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }

                // build round keys
                final int[] roundKeys = new int[44];
                int expanded = 0;
                expand: while (expanded == 0) {
                    expanded += 3;
                    int word = 0;
                    int offset = 0;
                    load: while (true) {
                        int loaded = 0;
                        while (true) {
                            if (loaded == 0) {
                                loaded += 3;
                                if (offset < 16) {
                                    final int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        roundKeys[slot] = key[offset] & 0xFF | (key[offset + 1] & 0xFF) << 8
                                                | (key[offset + 2] & 0xFF) << 16 | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            int ok = 4;
                            while (ok < 44) {
                                final int previous = (ok - 1 >> 2) * 4 + (ok - 1 & 3);
                                try {
                                    int temp = roundKeys[previous];
                                    if (ok % 4 == 0) {
                                        // Same schedule step as in buildTables(), built with the twin
                                        // helpers rotateWord and substituteWordAlt.
                                        temp = substituteWordAlt(tSbox, rotateWord(temp, 8)) ^ rcon[ok / 4 - 1];
                                    }
                                    roundKeys[(ok >> 2) * 4 + (ok & 3)] = temp ^ roundKeys[(ok - 4 >> 2) * 4 + (ok - 4 & 3)];
                                    ok++;
                                } catch (Exception e) {
                                    continue expand;
                                }
                            }
                            break load;
                        }
                    }
                    break;
                }

                // Starting-state mask for decodeFallback, XORed with the caller hash as in decode.
                final int[] mask = {-1654304435, -135016181, 643889676, -1593403013};
                final Object[] result = new Object[8];
                result[0] = tSbox;
                result[1] = te0;
                result[2] = te1;
                result[3] = te2;
                result[4] = te3;
                result[5] = roundKeys;
                result[6] = mask;
                // fallbackTables must be assigned before recordFallbackCallerIndex() runs, because it writes
                // slot 7.
                fallbackTables = result;
                recordFallbackCallerIndex();
                return;
            }
        }
    }
    /**
     * XORs each character with an AES-128 keystream seeded from the calling frame's
     * class and method name.
     */
    static final String decodeFallback(String cipherText) {
        // Builds fallbackTables on the first call only. decode's tables are neither read nor built
        // here.
        if (fallbackTables == null) buildFallbackTables();

        // keystream seed from the caller's frame
        final StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The frame index comes from recordFallbackCallerIndex, which matches a different hash
        // from recordCallerIndex, so the frame used here can differ from decode's.
        final int callerHash = (frames[(Integer) fallbackTables[7]].getClassName() + frames[(Integer) fallbackTables[7]].getMethodName()).hashCode();
        final int[] mask = (int[]) fallbackTables[6];
        int s0 = callerHash ^ mask[0], s1 = callerHash ^ mask[1], s2 = callerHash ^ mask[2], s3 = callerHash ^ mask[3];
        final int[] rk = (int[]) fallbackTables[5];
        final int[] te0 = (int[]) fallbackTables[1];
        final int[] te1 = (int[]) fallbackTables[2];
        final int[] te2 = (int[]) fallbackTables[3];
        final int[] te3 = (int[]) fallbackTables[4];
        final byte[] sbox = (byte[]) fallbackTables[0];

        // Same null and empty-input behavior as decode, and the input string's own characters are
        // untouched.
        final char[] result = cipherText.toCharArray();
        decode: for (int pass = 0; pass == 0; pass = 1) {
            int length;
            int position;
            try {
                length = result.length;
                position = 0;
            } catch (Exception e) {
                continue;
            }
            while (true) {
                int next;
                try {
                    if (position >= length) {
                        break decode;
                    }
                    // A new block is made every 8 characters; the round layout matches decode().
                    if (position % 8 == 0) {
                        int p0 = s0 ^ rk[0], p1 = s1 ^ rk[1], p2 = s2 ^ rk[2], p3 = rk[3] ^ s3;
                        int round;
                        for (round = 4; round < 36; round += 4) {
                            final int n0 = te0[p0 & 0xFF] ^ te1[(p1 >> 8) & 0xFF] ^ te2[(p2 >> 16) & 0xFF] ^ te3[p3 >>> 24] ^ rk[round];
                            final int n1 = te0[p1 & 0xFF] ^ te1[(p2 >> 8) & 0xFF] ^ te2[(p3 >> 16) & 0xFF] ^ te3[p0 >>> 24] ^ rk[round + 1];
                            final int n2 = te0[p2 & 0xFF] ^ te1[(p3 >> 8) & 0xFF] ^ te2[(p0 >> 16) & 0xFF] ^ te3[p1 >>> 24] ^ rk[round + 2];
                            final int n3 = te0[p3 & 0xFF] ^ te1[(p0 >> 8) & 0xFF] ^ te2[(p1 >> 16) & 0xFF] ^ te3[p2 >>> 24] ^ rk[round + 3];
                            round += 4;
                            p0  = te0[n0 & 0xFF] ^ te1[(n1 >> 8) & 0xFF] ^ te2[(n2 >> 16) & 0xFF] ^ te3[n3 >>> 24] ^ rk[round];
                            p1  = te0[n1 & 0xFF] ^ te1[(n2 >> 8) & 0xFF] ^ te2[(n3 >> 16) & 0xFF] ^ te3[n0 >>> 24] ^ rk[round + 1];
                            p2  = te0[n2 & 0xFF] ^ te1[(n3 >> 8) & 0xFF] ^ te2[(n0 >> 16) & 0xFF] ^ te3[n1 >>> 24] ^ rk[round + 2];
                            p3  = te0[n3 & 0xFF] ^ te1[(n0 >> 8) & 0xFF] ^ te2[(n1 >> 16) & 0xFF] ^ te3[n2 >>> 24] ^ rk[round + 3];
                        }
                        final int r0 = te0[p0 & 0xFF] ^ te1[(p1 >> 8) & 0xFF] ^ te2[(p2 >> 16) & 0xFF] ^ te3[p3 >>> 24] ^ rk[round];
                        final int r1 = te0[p1 & 0xFF] ^ te1[(p2 >> 8) & 0xFF] ^ te2[(p3 >> 16) & 0xFF] ^ te3[p0 >>> 24] ^ rk[round + 1];
                        final int r2 = te0[p2 & 0xFF] ^ te1[(p3 >> 8) & 0xFF] ^ te2[(p0 >> 16) & 0xFF] ^ te3[p1 >>> 24] ^ rk[round + 2];
                        final int r3 = te0[p3 & 0xFF] ^ te1[(p0 >> 8) & 0xFF] ^ te2[(p1 >> 16) & 0xFF] ^ te3[p2 >>> 24] ^ rk[round + 3];
                        final int k  = round + 4;
                        s0 = (sbox[r0 & 0xFF] & 0xFF) ^ ((sbox[(r1 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r2 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r3 >>> 24] << 24) ^ rk[k + 0];
                        s1 = (sbox[r1 & 0xFF] & 0xFF) ^ ((sbox[(r2 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r3 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r0 >>> 24] << 24) ^ rk[k + 1];
                        s2 = (sbox[r2 & 0xFF] & 0xFF) ^ ((sbox[(r3 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r0 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r1 >>> 24] << 24) ^ rk[k + 2];
                        s3 = (sbox[r3 & 0xFF] & 0xFF) ^ ((sbox[(r0 >> 8) & 0xFF] & 0xFF) << 8) ^ ((sbox[(r1 >> 16) & 0xFF] & 0xFF) << 16) ^ (sbox[r2 >>> 24] << 24) ^ rk[k + 3];
                    }
                    next = 0;
                } catch (Exception e) {
                    break;
                }
                while (true) {
                    if (next == 0) {
                        next = 3;
                        try {
                            switch (position % 8) {
                                // Same layout as decode: high half of a state word for even
                                // positions, low half for odd ones.
                                case 0: result[position] = (char)(result[position] ^ (s0 >> 16)); break;
                                case 1: result[position] = (char)(result[position] ^ s0);          break;
                                case 2: result[position] = (char)(result[position] ^ (s1 >> 16)); break;
                                case 3: result[position] = (char)(result[position] ^ s1);          break;
                                case 4: result[position] = (char)(result[position] ^ (s2 >> 16)); break;
                                case 5: result[position] = (char)(result[position] ^ s2);          break;
                                case 6: result[position] = (char)(result[position] ^ (s3 >> 16)); break;
                                case 7: result[position] = (char)(result[position] ^ s3);          break;
                                default: break;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    try {
                        next = position + 1;
                        position = next;
                        break;
                    } catch (Exception e) {
                        // retry advancing to the next character
                    }
                }
            }
        }
        // Returns a new String built from the XORed copy.
        return new String(result);
    }
    /**
     * Stores in fallbackTables[7] the index of the stack frame whose class and method name
     * match the expected hash.
     */
    private static final void recordFallbackCallerIndex() {
        // As in recordCallerIndex, an exception during the scan leads to storing 3 in
        // fallbackTables[7] and returning.
        int failed = 0;
        while (true) {
            if (failed != 0) {
                fallbackTables[7] = 3;
                return;
            }
            try {
                final StackTraceElement[] frames = Thread.currentThread().getStackTrace();
                // Scans from frame 1 for the first class and method name with the fallback hash.
                // If none matches, slot 7 stays null.
                for (int i = 1, len = frames.length; i < len; i++) {
                    StringBuilder builder = new StringBuilder();
                    int appendFailed = 0;
                    fallback: {
                        StringBuilder fqName;
                        try {
                            while (true) {
                                if (appendFailed != 0) {
                                    // If append throws, 4 is stored first, and the builder check
                                    // after the labelled block can still overwrite it with a
                                    // matching index.
                                    fallbackTables[7] = 4;
                                    break fallback;
                                }
                                try {
                                    fqName = builder.append(frames[i].getClassName()).append(frames[i].getMethodName());
                                    break;
                                } catch (Exception e) {
                                    appendFailed = 2;
                                }
                            }
                        } catch (Throwable e) {
                            if (builder.toString().hashCode() != -1660127013) {
                                throw e;
                            }
                            fallbackTables[7] = i;
                            return;
                        }
                        // The first matching frame wins, and its index is what decodeFallback
                        // later reads from its own stack.
                        if (fqName.toString().hashCode() == -1660127013) { fallbackTables[7] = i; return; }
                        continue;
                    }
                    if (builder.toString().hashCode() == -1660127013) { fallbackTables[7] = i; return; }
                }
            } catch (Exception ex) {
                failed = 2;
                continue;
            }
            return;
        }
    }

}
