/*
 * HttpResponse holds an HTTP status code and body text, and treats 200, 201 and 204 as success.
 * The class also carries two static text decoders that share one scheme. Each lazily builds an
 * Object array holding byte and word tables, an expanded 44-word key, four seed words and a
 * stack-frame index. On each call it hashes one stack frame's class and method names, runs the
 * seeded words through the table rounds once per eight characters, and XORs the resulting 16-bit
 * halves into the text. Each build method must store its array before its frame-index search
 * writes slot 7.
 */
package com.dorbefen.locationmanager.http;

public class HttpResponse {
    /**
     * The status code is stored exactly as given, with no range check, so any int, including
     * negative values, can reach isSuccess.
     */
    public int status;
    public String responseText = "";

    public HttpResponse(int status, String responseText) {
        this.status = status;
        // A null body leaves the field at its "" initializer, so readers of responseText never get
        // null from this constructor.
        if (responseText != null) {
            this.responseText = responseText;
        }
    }

    /**
     * Only these three exact codes count; other 2xx codes such as 202 or 206 return false. The
     * result is a boxed Boolean built from a primitive comparison, so it is never null.
     */
    public Boolean isSuccess() {
        return (this.status == 200 || this.status == 201 || this.status == 204);
    }
    // String decryption with a keystream taken from AES rounds
    private static Object[] state;
    /**
     * Same eight-slot layout as state, filled only by buildFallbackState and read only by
     * decodeFallback.
     */
    private static Object[] fallbackState;
    
    /**
     * XORs each char of the encoded text with a keystream seeded by the caller's class and method name.
     * Applying it twice from the same call site returns the input, and the same input decodes
     * differently from any other call site.
     */
    static final String decode(String encoded) {
    	// The tables are built on the first call and reused by every later call, so the frame
    	// index in slot 7 is fixed by where that first call came from.
    	if (state == null) {
        	buildState();
    	}
    
        // The frame index recorded at build time is applied to this shorter stack, which starts
        // inside decode, so the frame chosen here depends on call depth, not on a name match.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String clazzName = stackTraceElements[(int)state[7]].getClassName();  
        String methodName = stackTraceElements[(int)state[7]].getMethodName();
        // Class and method names are joined with no separator, so class "Ab" with method "c" seeds
        // the same hash as class "A" with method "bc".
        int hash = (clazzName + methodName).hashCode();
        int[] seedXor = (int[])state[6];

        // All four words start from the same hash and differ only through their seed words, so
        // changing one seed word changes just one word of the first input block.
        int state0 = hash ^ seedXor[0];
        int state1 = hash ^ seedXor[1];
        int state2 = hash ^ seedXor[2];
        int state3 = hash ^ seedXor[3];

        // Ten rounds over four-word blocks need 4 * (10 + 1) = 44 key words, which matches the
        // length of the key array built in buildState.
        int ROUNDS = 10;

        int BLOCK_WORDS = 4;

        // Each block gives four 32-bit words, and each word yields two 16-bit chars, so one block
        // covers eight chars.
        int CHARS_PER_BLOCK = 8;

        byte[] _inverseS = (byte[])state[0];
        int[] _tInv0 = (int[])state[1];
        int[] _tInv1 = (int[])state[2];
        int[] _tInv2 = (int[])state[3];
        int[] _tInv3 = (int[])state[4];
        int[] _S_invKey = (int[])state[5];

        // toCharArray returns a new array, so the XOR below changes only this buffer and never the
        // caller's string. A null argument throws NullPointerException here, after the tables have
        // been built.
        char[] buff = encoded.toCharArray();


        // The block is recomputed from the previous block's output, so block n is the round
        // function applied n + 1 times to the seeded words. Each char therefore depends only on
        // its position and the hash, not on other chars.
        for(int i = 0; i < buff.length; i++) {
            // Every 8 chars take one fresh 128-bit block (4 words of 2 chars each); an empty string
            // never computes a block and comes back empty.
            if(0 == i % CHARS_PER_BLOCK) {

                // This step mixes key words 0 to 3 into the state before the first table round.
                int c0 = state0 ^ _S_invKey[0];
                int c1 = state1 ^ _S_invKey[1];
                int c2 = state2 ^ _S_invKey[2];
                int c3 = state3 ^ _S_invKey[3];

                // j takes the values 4, 12, 20 and 28, and each pass does two rounds with key
                // words j to j + 7. That gives eight rounds using words 4 to 35.
                for (int j = BLOCK_WORDS; j < (ROUNDS - 1) * BLOCK_WORDS; j += BLOCK_WORDS * 2) {
                    // Each output word takes byte 0 of one input word, byte 1 of the next, byte 2
                    // of the one after, and byte 3 of the last, rotating the starting word per
                    // output. The >> 8 and >> 16 shifts are masked with 0xFF, and the top byte
                    // uses >>> 24, so no sign bits reach an index.
                    int c0_ = _tInv0[c0 & 0xFF] ^ _tInv1[c1 >> 8 & 0xFF] ^ _tInv2[c2 >> 16 & 0xFF] ^ _tInv3[c3 >>> 24] ^ _S_invKey[j + 0];
                    int c1_ = _tInv0[c1 & 0xFF] ^ _tInv1[c2 >> 8 & 0xFF] ^ _tInv2[c3 >> 16 & 0xFF] ^ _tInv3[c0 >>> 24] ^ _S_invKey[j + 1];
                    int c2_ = _tInv0[c2 & 0xFF] ^ _tInv1[c3 >> 8 & 0xFF] ^ _tInv2[c0 >> 16 & 0xFF] ^ _tInv3[c1 >>> 24] ^ _S_invKey[j + 2];
                    int c3_ = _tInv0[c3 & 0xFF] ^ _tInv1[c0 >> 8 & 0xFF] ^ _tInv2[c1 >> 16 & 0xFF] ^ _tInv3[c2 >>> 24] ^ _S_invKey[j + 3];

                    c0 = _tInv0[c0_ & 0xFF] ^ _tInv1[c1_ >> 8 & 0xFF] ^ _tInv2[c2_ >> 16 & 0xFF] ^ _tInv3[c3_ >>> 24] ^ _S_invKey[j + 4];
                    c1 = _tInv0[c1_ & 0xFF] ^ _tInv1[c2_ >> 8 & 0xFF] ^ _tInv2[c3_ >> 16 & 0xFF] ^ _tInv3[c0_ >>> 24] ^ _S_invKey[j + 5];
                    c2 = _tInv0[c2_ & 0xFF] ^ _tInv1[c3_ >> 8 & 0xFF] ^ _tInv2[c0_ >> 16 & 0xFF] ^ _tInv3[c1_ >>> 24] ^ _S_invKey[j + 6];
                    c3 = _tInv0[c3_ & 0xFF] ^ _tInv1[c0_ >> 8 & 0xFF] ^ _tInv2[c1_ >> 16 & 0xFF] ^ _tInv3[c2_ >>> 24] ^ _S_invKey[j + 7];
                }

                // This ninth table round uses key words 36 to 39, after the eight rounds from the
                // loop.
                int c0_ = _tInv0[c0 & 0xFF] ^ _tInv1[c1 >> 8 & 0xFF] ^ _tInv2[c2 >> 16 & 0xFF] ^ _tInv3[c3 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 0];
                int c1_ = _tInv0[c1 & 0xFF] ^ _tInv1[c2 >> 8 & 0xFF] ^ _tInv2[c3 >> 16 & 0xFF] ^ _tInv3[c0 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 1];
                int c2_ = _tInv0[c2 & 0xFF] ^ _tInv1[c3 >> 8 & 0xFF] ^ _tInv2[c0 >> 16 & 0xFF] ^ _tInv3[c1 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 2];
                int c3_ = _tInv0[c3 & 0xFF] ^ _tInv1[c0 >> 8 & 0xFF] ^ _tInv2[c1 >> 16 & 0xFF] ^ _tInv3[c2 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 3];

                // The last round skips the word tables and substitutes single bytes. The top byte
                // is not masked because shifting a sign-extended byte left by 24 pushes all extra
                // sign bits out of the int.
                int c0__ = (_inverseS[c0_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c1_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c2_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c3_ >>> 24] << 24);
                // The round's output becomes the new state. It feeds the chars of this block and
                // is also the input to the next block's rounds.
                state0 = _S_invKey[BLOCK_WORDS * ROUNDS + 0] ^ c0__;
                int c1__ = (_inverseS[c1_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c2_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c3_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c0_ >>> 24] << 24);
                state1 = _S_invKey[BLOCK_WORDS * ROUNDS + 1] ^ c1__;
                int c2__ = (_inverseS[c2_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c3_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c0_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c1_ >>> 24] << 24);
                state2 = _S_invKey[BLOCK_WORDS * ROUNDS + 2] ^ c2__;
                int c3__ = (_inverseS[c3_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c0_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c1_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c2_ >>> 24] << 24);
                state3 = _S_invKey[BLOCK_WORDS * ROUNDS + 3] ^ c3__;
            }

            // Even positions take the high 16 bits of a word and odd positions take the low 16.
            // For example, i = 5 uses the low half of state2, and (char) keeps only those 16
            // bits.
            switch (i % CHARS_PER_BLOCK) {
                case 0:
                    // The arithmetic shift can copy the sign into the upper 16 bits, but the char
                    // cast keeps only the low 16, so those bits never reach the output.
                    buff[i] = (char) ((state0 >> 16)^ buff[i] );
                    break;
                case 1:
                    buff[i] = (char) (state0 ^ buff[i]);
                    break;
                case 2:
                    buff[i] = (char) ((state1 >> 16)^ buff[i] );
                    break;
                case 3:
                    buff[i] = (char) (state1 ^ buff[i]);
                    break;
                case 4:
                    buff[i] = (char) ((state2 >> 16)^ buff[i] );
                    break;
                case 5:
                    buff[i] = (char) (state2 ^ buff[i]);
                    break;
                case 6:
                    buff[i] = (char) ((state3 >> 16)^ buff[i] );
                    break;
                case 7:
                    buff[i] = (char) (state3 ^ buff[i]);
                    break;
            }


        }
        return new String(buff);
    }

    /**
     * Same algorithm as decode, but with the independent fallbackState tables and frame index, so
     * text decoded here must have been encoded with those tables.
     */
    static final String decodeFallback(String encoded) {
    	// The fallback tables are built on the first call here and kept for every later call,
    	// independent of whether decode has run.
    	if (fallbackState == null) {
        	buildFallbackState();
    	}
    
        // The frame index comes from fallbackState slot 7, so the frame hashed here can differ
        // from the one decode uses at the same depth.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String clazzName = stackTraceElements[(int)fallbackState[7]].getClassName();  
        String methodName = stackTraceElements[(int)fallbackState[7]].getMethodName();
        int hash = (clazzName + methodName).hashCode();
        int[] seedXor = (int[])fallbackState[6];

        int state0 = hash ^ seedXor[0];
        int state1 = hash ^ seedXor[1];
        int state2 = hash ^ seedXor[2];
        int state3 = hash ^ seedXor[3];

        int ROUNDS = 10;

        int BLOCK_WORDS = 4;

        int CHARS_PER_BLOCK = 8;

        byte[] _inverseS = (byte[])fallbackState[0];
        int[] _tInv0 = (int[])fallbackState[1];
        int[] _tInv1 = (int[])fallbackState[2];
        int[] _tInv2 = (int[])fallbackState[3];
        int[] _tInv3 = (int[])fallbackState[4];
        int[] _S_invKey = (int[])fallbackState[5];

        // The input is copied into a fresh buffer, and a null argument throws NullPointerException
        // after the fallback tables are built.
        char[] buff = encoded.toCharArray();


        for(int i = 0; i < buff.length; i++) {
            // Positions 0, 8, 16 and so on start a new block. As in decode, each block feeds the
            // next, so char i uses block i / 8.
            if(0 == i % CHARS_PER_BLOCK) {

                int c0 = state0 ^ _S_invKey[0];
                int c1 = state1 ^ _S_invKey[1];
                int c2 = state2 ^ _S_invKey[2];
                int c3 = state3 ^ _S_invKey[3];

                // This runs the same eight rounds as decode, using key words 4 to 35 of the
                // fallback key.
                for (int j = BLOCK_WORDS; j < (ROUNDS - 1) * BLOCK_WORDS; j += BLOCK_WORDS * 2) {
                    int c0_ = _tInv0[c0 & 0xFF] ^ _tInv1[c1 >> 8 & 0xFF] ^ _tInv2[c2 >> 16 & 0xFF] ^ _tInv3[c3 >>> 24] ^ _S_invKey[j + 0];
                    int c1_ = _tInv0[c1 & 0xFF] ^ _tInv1[c2 >> 8 & 0xFF] ^ _tInv2[c3 >> 16 & 0xFF] ^ _tInv3[c0 >>> 24] ^ _S_invKey[j + 1];
                    int c2_ = _tInv0[c2 & 0xFF] ^ _tInv1[c3 >> 8 & 0xFF] ^ _tInv2[c0 >> 16 & 0xFF] ^ _tInv3[c1 >>> 24] ^ _S_invKey[j + 2];
                    int c3_ = _tInv0[c3 & 0xFF] ^ _tInv1[c0 >> 8 & 0xFF] ^ _tInv2[c1 >> 16 & 0xFF] ^ _tInv3[c2 >>> 24] ^ _S_invKey[j + 3];

                    c0 = _tInv0[c0_ & 0xFF] ^ _tInv1[c1_ >> 8 & 0xFF] ^ _tInv2[c2_ >> 16 & 0xFF] ^ _tInv3[c3_ >>> 24] ^ _S_invKey[j + 4];
                    c1 = _tInv0[c1_ & 0xFF] ^ _tInv1[c2_ >> 8 & 0xFF] ^ _tInv2[c3_ >> 16 & 0xFF] ^ _tInv3[c0_ >>> 24] ^ _S_invKey[j + 5];
                    c2 = _tInv0[c2_ & 0xFF] ^ _tInv1[c3_ >> 8 & 0xFF] ^ _tInv2[c0_ >> 16 & 0xFF] ^ _tInv3[c1_ >>> 24] ^ _S_invKey[j + 6];
                    c3 = _tInv0[c3_ & 0xFF] ^ _tInv1[c0_ >> 8 & 0xFF] ^ _tInv2[c1_ >> 16 & 0xFF] ^ _tInv3[c2_ >>> 24] ^ _S_invKey[j + 7];
                }

                // This ninth round uses fallback key words 36 to 39.
                int c0_ = _tInv0[c0 & 0xFF] ^ _tInv1[c1 >> 8 & 0xFF] ^ _tInv2[c2 >> 16 & 0xFF] ^ _tInv3[c3 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 0];
                int c1_ = _tInv0[c1 & 0xFF] ^ _tInv1[c2 >> 8 & 0xFF] ^ _tInv2[c3 >> 16 & 0xFF] ^ _tInv3[c0 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 1];
                int c2_ = _tInv0[c2 & 0xFF] ^ _tInv1[c3 >> 8 & 0xFF] ^ _tInv2[c0 >> 16 & 0xFF] ^ _tInv3[c1 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 2];
                int c3_ = _tInv0[c3 & 0xFF] ^ _tInv1[c0 >> 8 & 0xFF] ^ _tInv2[c1 >> 16 & 0xFF] ^ _tInv3[c2 >>> 24] ^ _S_invKey[BLOCK_WORDS * (ROUNDS - 1) + 3];

                // The final substitution uses the fallback byte table, then XORs in key words 40
                // to 43 to give the new state words.
                int c0__ = (_inverseS[c0_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c1_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c2_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c3_ >>> 24] << 24);
                state0 = _S_invKey[BLOCK_WORDS * ROUNDS + 0] ^ c0__;
                int c1__ = (_inverseS[c1_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c2_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c3_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c0_ >>> 24] << 24);
                state1 = _S_invKey[BLOCK_WORDS * ROUNDS + 1] ^ c1__;
                int c2__ = (_inverseS[c2_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c3_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c0_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c1_ >>> 24] << 24);
                state2 = _S_invKey[BLOCK_WORDS * ROUNDS + 2] ^ c2__;
                int c3__ = (_inverseS[c3_ & 0xFF] & 0xFF)
                        ^ ((_inverseS[c0_ >> 8 & 0xFF] & 0xFF) << 8)
                        ^ ((_inverseS[c1_ >> 16 & 0xFF] & 0xFF) << 16)
                        ^ (_inverseS[c2_ >>> 24] << 24);
                state3 = _S_invKey[BLOCK_WORDS * ROUNDS + 3] ^ c3__;
            }

            // Char i takes the high half of state word (i % 8) / 2 when i is even and the low half
            // when i is odd. For example, i = 6 uses the high half of state3.
            switch (i % CHARS_PER_BLOCK) {
                case 0:
                    buff[i] = (char) ((state0 >> 16)^ buff[i] );
                    break;
                case 1:
                    buff[i] = (char) (state0 ^ buff[i]);
                    break;
                case 2:
                    buff[i] = (char) ((state1 >> 16)^ buff[i] );
                    break;
                case 3:
                    buff[i] = (char) (state1 ^ buff[i]);
                    break;
                case 4:
                    buff[i] = (char) ((state2 >> 16)^ buff[i] );
                    break;
                case 5:
                    buff[i] = (char) (state2 ^ buff[i]);
                    break;
                case 6:
                    buff[i] = (char) ((state3 >> 16)^ buff[i] );
                    break;
                case 7:
                    buff[i] = (char) (state3 ^ buff[i]);
                    break;
            }


        }
        return new String(buff);
    }

    /**
     * The byte table is applied to each of the four bytes in place. Byte order is kept, so only
     * values change, never positions.
     */
    private static final int substituteWordAlt(byte[] sbox, int word) {
        return   (sbox[0xff&word]&0xff) |
                (sbox[0xff&(word>>8)]&0xff)<< 8 |
                (sbox[0xff&(word>>16)]&0xff) << 16 |
                sbox[0xff&(word>>24)] << 24;
    }

    /**
     * The body matches substituteWordAlt byte for byte, so the two give equal results for the same
     * table and word.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        return   (sbox[0xff&word]&0xff) |
                (sbox[0xff&(word>>8)]&0xff)<< 8 |
                (sbox[0xff&(word>>16)]&0xff) << 16 |
                sbox[0xff&(word>>24)] << 24;
    }

    /**
     * The value is rotated right by shift bits. Java uses only the low five bits of a shift count,
     * so << -8 acts as << 24. For example, 0x11223344 rotated by 8 gives 0x44112233.
     */
    private static final int rotateRight(int value, int shift) {
        int i = shift + value >> 24;
        return value >>> shift | value << -shift;
    }

    /**
     * The body is the same as rotateRight, so both give the same result for the same arguments.
     */
    private static final int rotateWord(int value, int shift) {
        int i = shift + value >> 24;
        return value >>> shift | value << -shift;
    }

    /**
     * Stores the index of the stack frame whose class and method name match the expected hash.
     */
    private static final void recordCallerIndex() {
        // If the scan throws an Exception, the flag makes the next pass store 3 in slot 7 and
        // return without scanning again.
        boolean hasBlockRun = false;
        while (true) {
            if (hasBlockRun) {
                state[7] = Integer.valueOf(3);
                return;
            }
            try {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // The scan starts at index 1 and returns at the first matching frame, so when
                // several frames match, the one nearest the top wins.
                for (int i = 1, len = stackTraceElements.length; i < len; i++) {
                    final StringBuilder methodCall = new StringBuilder();
                    try {
                        boolean hasBlockRun2 = false;
                        // If reading a frame's names throws an Exception, the retry pass writes 4
                        // to slot 7 and breaks. Scanning then continues, so a later match can
                        // still overwrite that 4.
                        while (true) {
                            if (hasBlockRun2) {
                                state[7] = Integer.valueOf(4);
                                break;
                            }
                            try {
                                methodCall.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                                break;
                            } catch (Exception e) {
                                hasBlockRun2 = true;
                            }
                        }
                    } catch (Throwable e) {
                        if (methodCall.toString().hashCode() != -1491964737) {
                            throw e;
                        }
                        state[7] = Integer.valueOf(i);
                        return;
                    }
                    // Keeps the first frame from index 1 whose class plus method name has this
                    // hash. If none matches, slot 7 stays null and the int cast in decode throws.
                    if (methodCall.toString().hashCode()==-1491964737) {
                        state[7] = Integer.valueOf(i);
                        return;
                    }
                }
            } catch (Exception e) {
                hasBlockRun = true;
                continue;
            }
            // This is reached when the scan finds no match and throws nothing. Slot 7 keeps
            // whatever it held, which can be a 4 from a failed name read.
            return;
        }
    }

    /**
     * Same search as recordCallerIndex, writing to fallbackState with its own target hash.
     */
    private static final void recordFallbackCallerIndex() {
        // This is the same retry structure as recordCallerIndex. A thrown Exception leads to slot
        // 7 being set to 3 on the second pass.
        boolean hasBlockRun = false;
        while (true) {
            if (hasBlockRun) {
                fallbackState[7] = Integer.valueOf(3);
                return;
            }
            try {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // The scan returns at the first frame from index 1 whose joined names hash to this
                // method's target value. If none matches, slot 7 stays null, and the int cast in
                // decodeFallback then throws.
                for (int i = 1, len = stackTraceElements.length; i < len; i++) {
                    final StringBuilder methodCall = new StringBuilder();
                    try {
                        boolean hasBlockRun2 = false;
                        while (true) {
                            if (hasBlockRun2) {
                                fallbackState[7] = Integer.valueOf(4);
                                break;
                            }
                            try {
                                methodCall.append(stackTraceElements[i].getClassName()).append(stackTraceElements[i].getMethodName());
                                break;
                            } catch (Exception e) {
                                hasBlockRun2 = true;
                            }
                        }
                    } catch (Throwable e) {
                        // A non-Exception Throwable is rethrown unless the partial name already
                        // has the fallback target hash.
                        if (methodCall.toString().hashCode() != 75726652) {
                            throw e;
                        }
                        fallbackState[7] = Integer.valueOf(i);
                        return;
                    }
                    if (methodCall.toString().hashCode()==75726652) {
                        fallbackState[7] = Integer.valueOf(i);
                        return;
                    }
                }
            } catch (Exception e) {
                hasBlockRun = true;
                continue;
            }
            return;
        }
    }

    private static final void buildFallbackState() {
        // C_POLY holds successive powers of 3 in the field, and the four word tables are filled
        // from the byte table built next.
        final int[] C_POLY = new int[256];
        final byte[] _S_inverse = new byte[256];
        final int[] _tInv0_tmp = new int[256];
        final int[] _tInv1_tmp = new int[256];
        final int[] _tInv2_tmp = new int[256];
        final int[] _tInv3_tmp = new int[256];

        // 0x11b is x^8 + x^4 + x^3 + x + 1, the AES reduction polynomial. It is applied whenever
        // doubling carries into bit 8.
        int POLY_GEN = 0x11b;


        /* Powers of 3 in GF(2^8) */
        int i = 1;
        for (int k = 0; k < 256; ++k) {
            C_POLY[k] = i;
            // This multiplies by 3 as i XOR 2i, reducing when bit 7 was set. For example, 0x80
            // becomes 0x80 ^ 0x1b = 0x9b. After 255 steps the power returns to 1, so C_POLY[255]
            // is 1.
            i ^= (i << 1) ^ POLY_GEN * (i >>> 7);
        }
        int j = 0;
        // Zero has no power of 3 and is never reached by the loop, so its entry is set directly to
        // 0x63.
        _S_inverse[j] = 0x63;
        boolean hasBlockRun = false;
        while (!hasBlockRun) {
            try {  
                // Since 3^(255-k) times 3^k is 3^255 = 1, C_POLY[255 - k] is the inverse of
                // C_POLY[k]. Each entry is the affine transform of its index's inverse. For
                // example, index 1 gets 0x7c.
                for (int k = 0; k < 256 - 1; ++k) {

                    int s = 0xFF & C_POLY[255 - k];
                    s = s | (s << 8);
                    // Doubling the byte into 16 bits turns these right shifts into rotations of
                    // the low 8 bits. The byte cast below then drops the upper bits.
                    s = s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7);
                    s = s ^ 0x63;
                    j = C_POLY[k];
                    _S_inverse[j] = (byte) s;
                }

                // For s equal to table entry k, the word packs 2s, s, s and 3s from the low byte
                // up. For example, s = 0x7c gives 0x847c7cf8. 2s stays within 8 bits because the
                // reduction clears bit 8.
                for (int k = 0; k < 256; ++k) {

                    int i_1 = 0xFF & _S_inverse[k];
                    i = (i_1 << 1) ^ POLY_GEN * (i_1 >>> 7);
                    j = i ^ i_1;
                    int t = 0xFF & (j);
                    _tInv0_tmp[k] = (t << 24) ^ (i_1 << 16) ^ (i_1 << 8) ^ i;
                    // Shifting right by -8 is the same as shifting right by 24, so tables 1 to 3
                    // are table 0 rotated left by 8, 16 and 24 bits.
                    _tInv1_tmp[k] = (_tInv0_tmp[k] << 8) | (_tInv0_tmp[k] >>> -8);
                    _tInv2_tmp[k] = (_tInv0_tmp[k] << 16) | (_tInv0_tmp[k] >>> -16);
                    _tInv3_tmp[k] = (_tInv0_tmp[k] << 24) | (_tInv0_tmp[k] >>> -24);
                }

                // RCON holds 1, 2, 4 and so on, doubling with reduction after 0x80, so the next
                // value is 0x1b. The key expansion reads only indices 0 to 9, since k / 4 - 1 runs
                // from 0 to 9 for k from 4 to 40.
                int x = 0x01, rcon_i; // 0x01 == 0000 0001
                int[] RCON = new int[30];

                for (rcon_i = 0; rcon_i < 30; ++rcon_i) {
                    RCON[rcon_i] = x;
                    x = (x << 1) ^ POLY_GEN * (x >>> 7);
                }
                byte[] key = new byte[16];
                boolean hasBlockRun2 = false;
                while (!hasBlockRun2) {
                    try {
                        // placeholder key
                        key[0] = (byte) 0x00;
                        key[1] = (byte) 0x00;
                        key[2] = (byte) 0x00;
                        key[3] = (byte) 0x00;
                        key[4] = (byte) 0x00;
                        key[5] = (byte) 0x00;
                        key[6] = (byte) 0x00;
                        key[7] = (byte) 0x00;
                        key[8] = (byte) 0x00;
                        key[9] = (byte) 0x00;
                        key[10] = (byte) 0x00;
                        key[11] = (byte) 0x00;
                        key[12] = (byte) 0x00;
                        key[13] = (byte) 0x00;
                        key[14] = (byte) 0x00;
                        key[15] = (byte) 0x00;
                        hasBlockRun2 = true;
                    } catch (Exception e) {
                        hasBlockRun2 = true;
                    }
                }
                // AES key expansion
                int BLOCK_WORDS = 4, ROUNDS = 10;
                // The expanded key has 4 * (10 + 1) = 44 words, one four-word group for the first
                // mixing step and one for each of the ten rounds.
                int[] _S_invKey = new int[BLOCK_WORDS * (ROUNDS + 1)];
                int k;
                // Key bytes are packed little-endian, so key[j] becomes the lowest byte of word j
                // / 4. The top byte needs no mask because << 24 discards its sign bits.
                for (k = 0, j = 0; j < 16; k++, j += 4) {
                    _S_invKey[k] = (0xFF & key[j]) | ((0xFF & key[j + 1]) << 8)
                            | ((0xFF & key[j + 2]) << 16) | (key[j + 3] << 24);
                }

                // Expand the key words
                for (k = BLOCK_WORDS; k < BLOCK_WORDS * (ROUNDS + 1); ++k) {
                    int temp = _S_invKey[k - 1];
                    if (k % BLOCK_WORDS == 0) {
                        // Every fourth word is rotated so its low byte moves to the top,
                        // substituted through the byte table, and XORed with the round constant.
                        // For example, 0x11223344 becomes 0x44112233 before substitution.
                        temp = (substituteWord(_S_inverse, rotateWord(temp, 8)) ^ RCON[k / BLOCK_WORDS - 1]);
                    }
                    _S_invKey[k] = _S_invKey[k - BLOCK_WORDS] ^ temp;
                }
                // placeholder values
                int[] seedXor = new int[]{0x00000000, 0x00000000, 0x00000000, 0x00000000};
                // The slot order must match the casts in decodeFallback. Slot 7 starts null so
                // that recordFallbackCallerIndex can fill it.
                fallbackState = new Object[]{_S_inverse, _tInv0_tmp, _tInv1_tmp, _tInv2_tmp, _tInv3_tmp, _S_invKey, seedXor, null};
                // Must run after fallbackState is assigned, because recordFallbackCallerIndex writes slot 7
                // into it.
                recordFallbackCallerIndex();            
                // The outer loop runs once: success or any caught Exception sets the flag. An
                // Exception thrown before the assignment leaves fallbackState null, so the next
                // decodeFallback call builds again.
                hasBlockRun = true;
            } catch (Exception e) {
                hasBlockRun = true;
            }
        }
    }

    /**
     * Same construction as buildFallbackState, filling state instead of fallbackState.
     */
    private static final void buildState() {
        // The tables are built in locals and published to state only at the end, so decode never
        // sees a partly filled array.
        final int[] C_POLY = new int[256];
        final byte[] _S_inverse = new byte[256];
        final int[] _tInv0_tmp = new int[256];
        final int[] _tInv1_tmp = new int[256];
        final int[] _tInv2_tmp = new int[256];
        final int[] _tInv3_tmp = new int[256];

        int POLY_GEN = 0x11b;


        /* Powers of 3 in GF(2^8) */
        int i = 1;
        // This produces the same sequence of powers of 3 as in buildFallbackState, with
        // C_POLY[255] returning to 1.
        for (int k = 0; k < 256; ++k) {
            C_POLY[k] = i;
            i ^= (i << 1) ^ POLY_GEN * (i >>> 7);
        }
        int j = 0;
        _S_inverse[j] = 0x63;
        boolean hasBlockRun = false;
        while (!hasBlockRun) {
            try {  
                // Each index C_POLY[k] gets the affine transform of its inverse C_POLY[255 - k],
                // giving the same byte table as the fallback build.
                for (int k = 0; k < 256 - 1; ++k) {

                    int s = 0xFF & C_POLY[255 - k];
                    s = s | (s << 8);
                    s = s ^ (s >> 4) ^ (s >> 5) ^ (s >> 6) ^ (s >> 7);
                    s = s ^ 0x63;
                    j = C_POLY[k];
                    _S_inverse[j] = (byte) s;
                }

                // Each word packs 2s, s, s and 3s for entry s, and the other three tables are its
                // rotations by 8, 16 and 24 bits.
                for (int k = 0; k < 256; ++k) {

                    int i_1 = 0xFF & _S_inverse[k];
                    i = (i_1 << 1) ^ POLY_GEN * (i_1 >>> 7);
                    j = i ^ i_1;
                    int t = 0xFF & (j);
                    _tInv0_tmp[k] = (t << 24) ^ (i_1 << 16) ^ (i_1 << 8) ^ i;
                    _tInv1_tmp[k] = (_tInv0_tmp[k] << 8) | (_tInv0_tmp[k] >>> -8);
                    _tInv2_tmp[k] = (_tInv0_tmp[k] << 16) | (_tInv0_tmp[k] >>> -16);
                    _tInv3_tmp[k] = (_tInv0_tmp[k] << 24) | (_tInv0_tmp[k] >>> -24);
                }

                int x = 0x01, rcon_i; // 0x01 == 0000 0001
                int[] RCON = new int[30];

                // These are the same round constants; only indices 0 to 9 are read by the
                // expansion below.
                for (rcon_i = 0; rcon_i < 30; ++rcon_i) {
                    RCON[rcon_i] = x;
                    x = (x << 1) ^ POLY_GEN * (x >>> 7);
                }
                byte[] key = new byte[16];
                boolean hasBlockRun2 = false;
                while (!hasBlockRun2) {
                    try {
                        // placeholder key
                        key[0] = (byte) 0x00;
                        key[1] = (byte) 0x00;
                        key[2] = (byte) 0x00;
                        key[3] = (byte) 0x00;
                        key[4] = (byte) 0x00;
                        key[5] = (byte) 0x00;
                        key[6] = (byte) 0x00;
                        key[7] = (byte) 0x00;
                        key[8] = (byte) 0x00;
                        key[9] = (byte) 0x00;
                        key[10] = (byte) 0x00;
                        key[11] = (byte) 0x00;
                        key[12] = (byte) 0x00;
                        key[13] = (byte) 0x00;
                        key[14] = (byte) 0x00;
                        key[15] = (byte) 0x00;
                        hasBlockRun2 = true;
                    } catch (Exception e) {
                        hasBlockRun2 = true;
                    }
                }
                // AES key expansion
                int BLOCK_WORDS = 4, ROUNDS = 10;
                int[] _S_invKey = new int[BLOCK_WORDS * (ROUNDS + 1)];
                int k;
                // The four key words are packed little-endian, exactly as in buildFallbackState.
                for (k = 0, j = 0; j < 16; k++, j += 4) {
                    _S_invKey[k] = (0xFF & key[j]) | ((0xFF & key[j + 1]) << 8)
                            | ((0xFF & key[j + 2]) << 16) | (key[j + 3] << 24);
                }

                // Expand the key words
                for (k = BLOCK_WORDS; k < BLOCK_WORDS * (ROUNDS + 1); ++k) {
                    int temp = _S_invKey[k - 1];
                    if (k % BLOCK_WORDS == 0) {
                        // substituteWordAlt and rotateRight have the same bodies as substituteWord
                        // and rotateWord. Given the same key bytes, this schedule therefore
                        // matches the fallback one.
                        temp = (substituteWordAlt(_S_inverse, rotateRight(temp, 8)) ^ RCON[k / BLOCK_WORDS - 1]);
                    }
                    _S_invKey[k] = _S_invKey[k - BLOCK_WORDS] ^ temp;
                }
                // placeholder values
                int[] seedXor = new int[]{0x00000000, 0x00000000, 0x00000000, 0x00000000};
                // decode reads these slots by position, so reordering this array would break its
                // casts. Slot 7 stays null until recordCallerIndex runs.
                state = new Object[]{_S_inverse, _tInv0_tmp, _tInv1_tmp, _tInv2_tmp, _tInv3_tmp, _S_invKey, seedXor, null};
                // Must run after state is assigned, because recordCallerIndex writes slot 7 into it.
                recordCallerIndex();            
                // One pass always ends the loop. If an Exception occurs before the assignment,
                // state stays null and the next decode call rebuilds it.
                hasBlockRun = true;
            } catch (Exception e) {
                hasBlockRun = true;
            }
        }
    }    
}
