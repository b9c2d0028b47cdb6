/*
 * Runs one fixed Boolean circuit over the words held in a shared CipherState and rewrites them in
 * place each time permute is called. Every operator used is bitwise, so each bit position of the
 * words goes through the same circuit on its own, with no carries or shifts between positions, and
 * one word carries many independent lanes at once. The same fields serve as inputs, scratch space
 * and results, so the order of the assignments is part of the logic. Each call leaves the state
 * changed, so repeated calls build on one another. The state object is the only link between this
 * round and other code.
 */
package com.cynozo.srickers.wastickerapps;

/**
 * Updates the shared state words with a fixed network of AND, OR, XOR and NOT
 * operations. The byte array arguments are not read.
 */
final class BitslicedSboxRound implements RoundFunction {
    /**
     * The object whose fields permute reads and overwrites. It is held by reference, so any other
     * holder of the same CipherState sees each round's result and cannot count on earlier field
     * values surviving a call.
     */
    private final CipherState state;

    /**
     * Stores the given state without copying or checking it. A null state is accepted here and
     * fails with NullPointerException only at the first field access inside permute.
     */
    BitslicedSboxRound(CipherState state) {
        this.state = state;
    }

    /**
     * Performs the whole circuit as one straight run of assignments with no branches or loops, so
     * the sequence of reads and writes is the same for every input. Neither array argument is
     * touched, so either may be null or empty. Each step sees the values left by the steps above
     * it, so moving, merging or removing a step changes the result, even where two steps look
     * identical.
     */
    @Override
    public final void permute(byte[] inwords, byte[] outwords) {
        // The first four steps fold word67 with word34, word139, word105 and word69. As a one-lane
        // example, word67=1, word34=0, word139=1, word105=0 and word69=0 give 1&~0=1, then 1^1=0,
        // then 0|0=0, then 0^0=0, so that lane of word67 ends as 0.
        state.word67 = state.word67 & (~(state.word34));
        state.word67 = state.word139 ^ state.word67;
        state.word67 = state.word105 | state.word67;
        state.word67 = state.word69 ^ state.word67;
        // The fresh word67 is XORed into word64, and that sum is XORed into word45 on the next
        // step. Both steps must run after the word67 chain and in this order.
        state.word64 = state.word67 ^ state.word64;
        state.word45 = state.word64 ^ state.word45;
        // word114 is rebuilt from word2, word94, word34 and word152 and then folded into word96.
        // word96 is masked by word10 and mixed with word141 before being XORed into word43. The
        // old values of word94, word152 and word141 are read here before later steps reuse those
        // fields as temporaries.
        state.word114 = state.word2 | state.word114;
        state.word114 = state.word94 ^ state.word114;
        state.word114 = state.word114 | state.word34;
        state.word114 = state.word152 ^ state.word114;
        state.word96 = state.word114 ^ state.word96;
        state.word96 = state.word10 & state.word96;
        state.word96 = state.word141 ^ state.word96;
        state.word43 = state.word96 ^ state.word43;
        // word116 is added into word78, and the result is added into word30. The step after reads
        // the new word30, so these two steps must stay ahead of it.
        state.word78 = state.word116 ^ state.word78;
        state.word30 = state.word78 ^ state.word30;
        // From here on, word78 holds word30 & word0 as a temporary. Its old value is no longer
        // needed because the step above already used it.
        state.word78 = state.word30 & state.word0;
        state.word116 = state.word62 & (~(state.word78));
        // This step and the next compute the same product, word62 & word78, into word96 and
        // word141. Only word141 is then cleared out of word54, while word96 keeps the plain
        // product for the word18 step further down.
        state.word96 = state.word62 & state.word78;
        state.word141 = state.word62 & state.word78;
        state.word141 = state.word54 & (~(state.word141));
        state.word114 = state.word54 & state.word78;
        // word152 now holds word0 with the word78 bits cleared. The next steps derive three copies
        // of word62 & ~word152, into word94, word64 and word67, before word152 itself is
        // overwritten with that same expression, so word152 must be the last of the four to be
        // written.
        state.word152 = state.word0 & (~(state.word78));
        state.word94 = state.word62 & (~(state.word152));
        state.word64 = state.word62 & (~(state.word152));
        state.word64 = state.word30 ^ state.word64;
        state.word67 = state.word62 & (~(state.word152));
        state.word67 = state.word78 ^ state.word67;
        state.word67 = state.word67 | state.word54;
        state.word152 = state.word62 & (~(state.word152));
        // word69 combines word30 | word160 with word163 and word38. word139 then builds a second
        // expression that is masked by ~word6 before taking in that word69. After that, word69 is
        // recomputed from word160, word59 and word38, so the first word69 lives only until it is
        // folded into word139.
        state.word69 = state.word30 | state.word160;
        state.word69 = state.word163 ^ state.word69;
        state.word69 = state.word69 ^ state.word38;
        state.word139 = state.word108 & (~(state.word30));
        state.word139 = state.word139 & state.word38;
        state.word139 = state.word163 ^ state.word139;
        state.word139 = state.word139 & (~(state.word6));
        state.word139 = state.word69 ^ state.word139;
        state.word69 = state.word160 & (~(state.word30));
        state.word69 = state.word59 ^ state.word69;
        state.word69 = state.word69 & state.word38;
        // word97 = word30 | word0 is a temporary. With the next two steps, word87 first becomes
        // word97 ^ (word62 & ~word97). That equals word97 | word62, because the XOR only adds bits
        // absent from word97. The result is then cleared out of word54.
        state.word97 = state.word30 | state.word0;
        state.word87 = state.word62 & (~(state.word97));
        state.word87 = state.word97 ^ state.word87;
        state.word87 = state.word54 & (~(state.word87));
        state.word111 = state.word62 & state.word97;
        state.word111 = state.word30 ^ state.word111;
        state.word114 = state.word111 ^ state.word114;
        state.word114 = state.word38 | state.word114;
        state.word111 = state.word54 & state.word111;
        // word162 starts as word97 | word54 while word97 still holds word30 | word0. The next two
        // steps update word116 and then overwrite word97 with word116 ^ word54, so word162 must
        // read word97 first.
        state.word162 = state.word97 | state.word54;
        state.word116 = state.word97 ^ state.word116;
        state.word97 = state.word116 ^ state.word54;
        // word18 = word30 & ~word0 keeps the bits set in word30 but not in word0. It feeds several
        // products below and is later replaced by (word30 ^ word0) ^ (word62 & word18).
        state.word18 = state.word30 & (~(state.word0));
        state.word152 = state.word18 ^ state.word152;
        state.word152 = state.word152 & (~(state.word54));
        state.word152 = state.word153 ^ state.word152;
        state.word130 = state.word18 ^ state.word62;
        state.word111 = state.word130 ^ state.word111;
        state.word130 = state.word18 & (~(state.word54));
        state.word130 = state.word116 ^ state.word130;
        state.word130 = state.word38 | state.word130;
        state.word96 = state.word18 ^ state.word96;
        state.word116 = state.word62 & state.word18;
        state.word116 = state.word78 ^ state.word116;
        state.word116 = state.word54 & (~(state.word116));
        state.word116 = state.word96 ^ state.word116;
        state.word116 = state.word116 & (~(state.word38));
        state.word116 = state.word97 ^ state.word116;
        // Here word97 is redefined as word30 ^ word0. On bits where word30=1 and word0=0, the
        // product word62 & word18 is XORed onto that difference. For example, word30=1, word0=0
        // and word62=1 give word97=1 and a product of 1, so the final word18 is 0.
        state.word18 = state.word62 & state.word18;
        state.word97 = state.word30 ^ state.word0;
        state.word18 = state.word97 ^ state.word18;
        state.word67 = state.word18 ^ state.word67;
        state.word67 = state.word67 & (~(state.word38));
        state.word96 = state.word62 & state.word97;
        state.word96 = state.word78 ^ state.word96;
        state.word99 = state.word62 & (~(state.word97));
        state.word99 = state.word78 ^ state.word99;
        // These two steps give word78 = word60 ^ (word60 & ~word30), which is just word60 &
        // word30, since the XOR removes the bits of word60 that lack word30. The chain that
        // follows masks by word38, XORs with word30 on both sides of a ~word6 mask, and finally
        // clears the result out of word14.
        state.word78 = state.word60 & (~(state.word30));
        state.word78 = state.word60 ^ state.word78;
        state.word78 = state.word78 & state.word38;
        state.word78 = state.word30 ^ state.word78;
        state.word78 = state.word78 & (~(state.word6));
        state.word78 = state.word30 ^ state.word78;
        state.word78 = state.word14 & (~(state.word78));
        // word147 = word0 & ~word30 is the mirror image of word18. The product word62 & word147 is
        // computed into word144 here and twice into word99 below. The inputs are unchanged each
        // time, so all three hold the same value when formed.
        state.word147 = state.word0 & (~(state.word30));
        state.word144 = state.word62 & state.word147;
        state.word66 = state.word54 & (~(state.word144));
        state.word66 = state.word64 ^ state.word66;
        state.word66 = state.word38 | state.word66;
        state.word66 = state.word111 ^ state.word66;
        state.word144 = state.word54 & state.word144;
        state.word144 = state.word99 ^ state.word144;
        state.word99 = state.word62 & state.word147;
        state.word99 = state.word97 ^ state.word99;
        state.word141 = state.word99 ^ state.word141;
        state.word141 = state.word38 | state.word141;
        // With the next step, word99 becomes word147 ^ (word62 & word147), which equals word147 &
        // ~word62. In a lane with word147=1, the result is 0 when word62=1 and 1 when word62=0.
        state.word99 = state.word62 & state.word147;
        state.word99 = state.word147 ^ state.word99;
        state.word99 = state.word54 & state.word99;
        state.word99 = state.word18 ^ state.word99;
        state.word130 = state.word99 ^ state.word130;
        state.word130 = state.word46 & state.word130;
        state.word130 = state.word66 ^ state.word130;
        // word130 is XORed into word121, which then feeds three fields: it is ORed into word161,
        // cleared out of word76, and ORed with word157 into word130. All three read the new
        // word121, so they must follow this step.
        state.word121 = state.word130 ^ state.word121;
        state.word161 = state.word121 | state.word161;
        state.word76 = state.word76 & (~(state.word121));
        state.word130 = state.word121 | state.word157;
        state.word66 = state.word54 & state.word147;
        state.word66 = state.word153 ^ state.word66;
        state.word66 = state.word66 & (~(state.word38));
        state.word66 = state.word144 ^ state.word66;
        state.word66 = state.word46 & (~(state.word66));
        state.word66 = state.word116 ^ state.word66;
        // word9 accumulates the result built up in word66. word66 is then reused as word9 &
        // word134, and a few steps later as word9 & ~word134. Every reader of the first product
        // (word116, word144, word137) must therefore come before that second assignment.
        state.word9 = state.word66 ^ state.word9;
        state.word66 = state.word9 & state.word134;
        state.word116 = state.word66 & (~(state.word115));
        state.word144 = state.word66 & (~(state.word115));
        state.word137 = state.word66 ^ state.word137;
        state.word66 = state.word9 & (~(state.word134));
        // Together these give word153 = word66 ^ (word66 & ~word115), which is word66 & word115.
        // With word66=1 and word115=0 the lane is 1^1=0; with word115=1 it is 1^0=1.
        state.word153 = state.word66 & (~(state.word115));
        state.word153 = state.word66 ^ state.word153;
        state.word99 = state.word66 ^ state.word115;
        state.word18 = state.word89 & (~(state.word99));
        state.word97 = state.word89 & state.word99;
        state.word97 = state.word137 ^ state.word97;
        // word66 is narrowed to word66 & word89 and then XORed with word153. The result mixes
        // word66 & word115 with word66 & word89, where word66 is currently word9 & ~word134.
        state.word66 = state.word66 & state.word89;
        state.word66 = state.word153 ^ state.word66;
        // word153 now becomes word134 ^ word9, so its earlier value must already have been
        // consumed by the step above.
        state.word153 = state.word134 ^ state.word9;
        state.word137 = state.word153 & (~(state.word89));
        state.word151 = state.word153 ^ state.word151;
        state.word111 = state.word89 & state.word151;
        state.word64 = state.word89 & (~(state.word151));
        state.word64 = state.word9 ^ state.word64;
        // word74 = word134 | word9, and word124 = word74 & ~word9 reduces to word134 & ~word9.
        // word164 and word86 take in pieces of these before word116 is overwritten with a new
        // expression built from word9, word115 and word134.
        state.word74 = state.word134 | state.word9;
        state.word124 = state.word74 & (~(state.word9));
        state.word143 = state.word89 | state.word124;
        state.word143 = state.word99 ^ state.word143;
        state.word164 = state.word124 ^ state.word164;
        state.word124 = state.word164 & state.word89;
        state.word124 = state.word9 ^ state.word124;
        state.word164 = state.word164 & state.word89;
        state.word116 = state.word74 ^ state.word116;
        state.word164 = state.word116 ^ state.word164;
        state.word86 = state.word74 ^ state.word86;
        state.word86 = state.word86 & (~(state.word89));
        state.word116 = state.word9 & (~(state.word115));
        state.word116 = state.word134 ^ state.word116;
        state.word116 = state.word116 & (~(state.word89));
        state.word116 = state.word151 ^ state.word116;
        // word151 is reused as word134 & ~word9. It feeds word144 twice, and through word144 it
        // reaches word18, word111 and word137. It is then cleared by ~word115 and XORed with word9
        // into word158. Finally it is rebuilt as (word89 | (word9 ^ word115)) ^ word153.
        state.word151 = state.word134 & (~(state.word9));
        state.word144 = state.word151 ^ state.word144;
        state.word18 = state.word144 ^ state.word18;
        state.word144 = state.word151 & (~(state.word115));
        state.word144 = state.word74 ^ state.word144;
        state.word111 = state.word144 ^ state.word111;
        state.word137 = state.word144 ^ state.word137;
        state.word151 = state.word151 & (~(state.word115));
        state.word151 = state.word9 ^ state.word151;
        state.word158 = state.word151 ^ state.word158;
        state.word151 = state.word9 ^ state.word115;
        state.word151 = state.word89 | state.word151;
        state.word151 = state.word153 ^ state.word151;
        // word94 still holds word62 & ~word152 from earlier. Here word147 is XORed in, the result
        // is masked by word54 and mixed with word96, and then it is added into word67. Only after
        // that is word94 reused for the word126 and word30 chain.
        state.word94 = state.word147 ^ state.word94;
        state.word94 = state.word54 & state.word94;
        state.word94 = state.word96 ^ state.word94;
        state.word67 = state.word94 ^ state.word67;
        state.word94 = state.word126 ^ state.word30;
        state.word94 = state.word94 & (~(state.word38));
        state.word94 = state.word126 ^ state.word94;
        state.word94 = state.word6 | state.word94;
        // word126 is overwritten with word60 & ~word30, which discards the incoming value the
        // chain above already used. It is then folded into word65 and into the word96 chain.
        state.word126 = state.word60 & (~(state.word30));
        state.word65 = state.word126 ^ state.word65;
        state.word65 = state.word6 | state.word65;
        state.word96 = state.word126 & state.word38;
        state.word96 = state.word163 ^ state.word96;
        state.word96 = state.word6 | state.word96;
        state.word96 = state.word126 ^ state.word96;
        state.word96 = state.word14 & state.word96;
        state.word96 = state.word139 ^ state.word96;
        // The finished word96 is XORed with word33. It is then cleared out of word164, ORed into
        // word158, and combined with word41 in four ways below: word96 & ~word41, word41 | word96,
        // word96 & word41 and word41 ^ word96. Each of these is mixed further with word57 and
        // word3.
        state.word96 = state.word96 ^ state.word33;
        state.word164 = state.word164 & (~(state.word96));
        state.word164 = state.word137 ^ state.word164;
        // word139 = word57 & (word96 & ~word41) is taken before word137 is XORed with word57, so
        // the two steps keep different combinations of the same inputs.
        state.word137 = state.word96 & (~(state.word41));
        state.word139 = state.word57 & state.word137;
        state.word137 = state.word137 ^ state.word57;
        state.word13 = state.word137 ^ state.word13;
        state.word158 = state.word158 | state.word96;
        // word137 is now word41 | word96. word57 & ~word137 is formed twice, into word126 and
        // word147, while word163 takes word57 & word137.
        state.word137 = state.word41 | state.word96;
        state.word126 = state.word57 & (~(state.word137));
        state.word126 = state.word96 ^ state.word126;
        state.word126 = state.word126 & state.word3;
        state.word163 = state.word57 & state.word137;
        state.word147 = state.word57 & (~(state.word137));
        state.word153 = state.word3 & (~(state.word147));
        state.word153 = state.word128 ^ state.word153;
        // word128 = (word41 | word96) & ~word96 reduces to word41 & ~word96.
        state.word128 = state.word137 & (~(state.word96));
        state.word144 = state.word137 ^ state.word57;
        state.word74 = state.word3 | state.word144;
        state.word131 = state.word137 ^ state.word131;
        state.word126 = state.word131 ^ state.word126;
        state.word131 = state.word96 & state.word41;
        state.word99 = state.word3 | state.word131;
        state.word100 = state.word131 ^ state.word57;
        state.word100 = state.word100 ^ state.word3;
        // word138 = word96 & ~(word96 & word41) equals word96 & ~word41. It feeds word139, word72
        // and word150 before being reused as word3 & ~word150.
        state.word138 = state.word96 & (~(state.word131));
        state.word139 = state.word138 ^ state.word139;
        state.word72 = state.word138 ^ state.word72;
        state.word72 = state.word3 | state.word72;
        state.word72 = state.word57 ^ state.word72;
        state.word150 = state.word138 ^ state.word150;
        state.word138 = state.word3 & (~(state.word150));
        // word57 & word106 is taken twice, into word155 and word150, before word106 is replaced by
        // word57 & ~word106. Both readers must see the unchanged word41 ^ word96 first.
        state.word106 = state.word41 ^ state.word96;
        state.word163 = state.word106 ^ state.word163;
        state.word163 = state.word3 | state.word163;
        state.word155 = state.word57 & state.word106;
        state.word155 = state.word131 ^ state.word155;
        state.word155 = state.word155 & (~(state.word3));
        state.word155 = state.word150 ^ state.word155;
        state.word150 = state.word57 & state.word106;
        state.word150 = state.word128 ^ state.word150;
        state.word150 = state.word3 & (~(state.word150));
        state.word106 = state.word57 & (~(state.word106));
        state.word106 = state.word137 ^ state.word106;
        state.word106 = state.word3 | state.word106;
        state.word106 = state.word147 ^ state.word106;
        // word96 enters word79 by XOR, and the new word79 is then XORed into both word163 and
        // word127. Both of those reads depend on word79 being updated first.
        state.word79 = state.word96 ^ state.word79;
        state.word163 = state.word79 ^ state.word163;
        state.word127 = state.word79 ^ state.word127;
        state.word124 = state.word96 | state.word124;
        state.word124 = state.word66 ^ state.word124;
        // The remaining uses of word96 in this block either mask earlier results (word18, word64,
        // word111) with ~word96 or OR word96 into word124 and word86. Each of these is then XORed
        // with a second term.
        state.word66 = state.word3 & (~(state.word96));
        state.word66 = state.word139 ^ state.word66;
        state.word18 = state.word18 & (~(state.word96));
        state.word18 = state.word97 ^ state.word18;
        state.word64 = state.word64 & (~(state.word96));
        state.word64 = state.word151 ^ state.word64;
        // With the next step, word151 = word96 ^ (word57 & ~word96), which is word96 | word57. For
        // word96=0 and word57=1, the lane is 0^1=1.
        state.word151 = state.word57 & (~(state.word96));
        state.word151 = state.word96 ^ state.word151;
        state.word150 = state.word151 ^ state.word150;
        state.word151 = state.word3 | state.word151;
        state.word111 = state.word111 & (~(state.word96));
        state.word111 = state.word116 ^ state.word111;
        state.word86 = state.word96 | state.word86;
        state.word86 = state.word143 ^ state.word86;
        // word143 and word75 now start a chain over word75, word59, word108, word160 and word30,
        // masked by word38 and word6. word59 is overwritten with word143 & word38, but its old
        // value has already gone into word143.
        state.word143 = state.word75 & (~(state.word30));
        state.word143 = state.word59 ^ state.word143;
        state.word59 = state.word143 & state.word38;
        state.word71 = state.word143 ^ state.word71;
        state.word143 = state.word108 & (~(state.word30));
        state.word143 = state.word160 ^ state.word143;
        state.word59 = state.word143 ^ state.word59;
        state.word59 = state.word6 | state.word59;
        state.word75 = state.word75 & (~(state.word30));
        state.word75 = state.word108 ^ state.word75;
        state.word75 = state.word75 & state.word38;
        // word160 is reused as word30 ^ word62 after its old value was read above. It is folded
        // into word162 and word87, which then reach word141 and word114.
        state.word160 = state.word30 ^ state.word62;
        state.word162 = state.word160 ^ state.word162;
        state.word141 = state.word162 ^ state.word141;
        state.word87 = state.word160 ^ state.word87;
        state.word114 = state.word87 ^ state.word114;
        state.word114 = state.word46 & (~(state.word114));
        state.word114 = state.word67 ^ state.word114;
        state.word11 = state.word114 ^ state.word11;
        // word114 is rebuilt as word92 ^ (word30 | word60) and shared by word69 and word75. word30
        // | word60 is computed again into word75 here and once more further down, each time from
        // the same inputs.
        state.word114 = state.word30 | state.word60;
        state.word114 = state.word92 ^ state.word114;
        state.word69 = state.word114 ^ state.word69;
        state.word75 = state.word114 ^ state.word75;
        state.word59 = state.word75 ^ state.word59;
        state.word75 = state.word30 | state.word60;
        state.word75 = state.word22 ^ state.word75;
        state.word75 = state.word75 & (~(state.word38));
        state.word75 = state.word6 | state.word75;
        state.word75 = state.word69 ^ state.word75;
        state.word75 = state.word14 & (~(state.word75));
        state.word69 = state.word30 | state.word108;
        state.word69 = state.word38 & state.word69;
        state.word69 = state.word143 ^ state.word69;
        state.word94 = state.word69 ^ state.word94;
        state.word78 = state.word94 ^ state.word78;
        // word29 takes in the result accumulated through word94 and word78. word78 is then reused
        // as word45 ^ word29, and word95, word113, word145 and word107 each OR in or mask out
        // word29 before mixing in another word.
        state.word29 = state.word78 ^ state.word29;
        state.word78 = state.word45 ^ state.word29;
        state.word95 = state.word29 | state.word95;
        state.word95 = state.word73 ^ state.word95;
        // word73 and word95 split the new word95 by word121. word73 keeps the bits of word95
        // outside word121, and word95 becomes the bits of word121 outside word95. Both must read
        // word95 before the second assignment replaces it.
        state.word73 = state.word95 & (~(state.word121));
        state.word95 = state.word121 & (~(state.word95));
        state.word113 = state.word113 & (~(state.word29));
        state.word113 = state.word110 ^ state.word113;
        state.word73 = state.word113 ^ state.word73;
        state.word34 = state.word73 ^ state.word34;
        state.word95 = state.word113 ^ state.word95;
        state.word149 = state.word95 ^ state.word149;
        state.word145 = state.word145 & (~(state.word29));
        state.word145 = state.word85 ^ state.word145;
        // word85 and word145 split word145 by word121 in the same way, and word85 is written first
        // so that it still reads the unsplit word145.
        state.word85 = state.word145 & (~(state.word121));
        state.word145 = state.word121 & (~(state.word145));
        // word113 and word73 receive the same value, word95 & ~word37, where word95 is now word45
        // & ~word29.
        state.word95 = state.word45 & (~(state.word29));
        state.word113 = state.word95 & (~(state.word37));
        state.word73 = state.word95 & (~(state.word37));
        // word94 = word29 & ~(word45 & word29) reduces to word29 & ~word45. word145 takes exactly
        // this value a few steps on, since neither input changes in between.
        state.word110 = state.word45 & state.word29;
        state.word94 = state.word29 & (~(state.word110));
        state.word69 = state.word37 | state.word94;
        // word143 = (word29 | word45) & ~word29 reduces to word45 & ~word29.
        state.word143 = state.word29 | state.word45;
        state.word143 = state.word143 & (~(state.word29));
        state.word107 = state.word29 | state.word107;
        state.word107 = state.word120 ^ state.word107;
        state.word85 = state.word107 ^ state.word85;
        // word62 takes in word85 here. Every earlier read of word62 in this method used its
        // incoming value.
        state.word62 = state.word85 ^ state.word62;
        state.word145 = state.word107 ^ state.word145;
        state.word52 = state.word145 ^ state.word52;
        state.word145 = state.word29 & (~(state.word45));
        state.word122 = state.word30 ^ state.word122;
        state.word68 = state.word122 ^ state.word68;
        state.word68 = state.word68 & (~(state.word38));
        state.word68 = state.word152 ^ state.word68;
        state.word68 = state.word46 & state.word68;
        state.word68 = state.word141 ^ state.word68;
        // word61 takes in the word68 chain and then drives a dense block with word15, word31,
        // word23 and word7. word15 & ~word61 and word15 & word61 are recomputed several times into
        // different fields, each time from the same unchanged inputs.
        state.word61 = state.word68 ^ state.word61;
        state.word68 = state.word31 | state.word61;
        state.word141 = state.word15 & (~(state.word61));
        state.word152 = state.word15 & (~(state.word61));
        state.word122 = state.word15 & state.word61;
        state.word122 = state.word31 & (~(state.word122));
        state.word133 = state.word61 ^ state.word133;
        // word107 = word61 & ~word23 and, a few steps on, word67 = word61 & word23 split word61 by
        // word23. word107, word67 and word133 change meaning several times in this block, so each
        // read must be matched to the nearest assignment above it.
        state.word107 = state.word61 & (~(state.word23));
        state.word85 = state.word15 & state.word107;
        state.word120 = state.word61 & (~(state.word107));
        state.word114 = state.word31 & (~(state.word120));
        state.word92 = state.word15 & (~(state.word107));
        state.word92 = state.word107 ^ state.word92;
        state.word67 = state.word61 & state.word23;
        state.word87 = state.word67 ^ state.word15;
        state.word68 = state.word87 ^ state.word68;
        state.word87 = state.word87 & state.word31;
        state.word160 = state.word15 & state.word61;
        state.word162 = state.word15 & (~(state.word61));
        state.word162 = state.word162 & state.word31;
        state.word162 = state.word140 ^ state.word162;
        state.word162 = state.word7 & (~(state.word162));
        state.word140 = state.word15 & (~(state.word61));
        state.word140 = state.word107 ^ state.word140;
        state.word107 = state.word15 & state.word61;
        state.word107 = state.word67 ^ state.word107;
        state.word116 = state.word107 & state.word31;
        // With the next step, word97 = word107 ^ (word107 & ~word31), which is word107 & word31.
        // That value is then masked by word7 and ORed with word39.
        state.word97 = state.word107 & (~(state.word31));
        state.word97 = state.word107 ^ state.word97;
        state.word97 = state.word7 & state.word97;
        state.word97 = state.word39 | state.word97;
        state.word107 = state.word15 & state.word61;
        state.word139 = state.word15 & (~(state.word61));
        state.word139 = state.word67 ^ state.word139;
        state.word139 = state.word139 & state.word31;
        state.word139 = state.word133 ^ state.word139;
        state.word139 = state.word7 & state.word139;
        // word133 is reused as word23 ^ word61 after its earlier value was consumed into word139.
        state.word133 = state.word23 ^ state.word61;
        state.word107 = state.word133 ^ state.word107;
        state.word107 = state.word107 & (~(state.word31));
        state.word107 = state.word140 ^ state.word107;
        state.word67 = state.word15 & (~(state.word133));
        state.word67 = state.word67 & state.word31;
        state.word141 = state.word133 ^ state.word141;
        state.word116 = state.word141 ^ state.word116;
        state.word116 = state.word7 & state.word116;
        state.word116 = state.word68 ^ state.word116;
        state.word87 = state.word133 ^ state.word87;
        state.word136 = state.word87 ^ state.word136;
        state.word87 = state.word61 & (~(state.word110));
        // word133 changes again, to word23 & ~word61. ORing it with word61 further down gives
        // word23 | word61, which is written to word152.
        state.word133 = state.word23 & (~(state.word61));
        state.word68 = state.word31 & (~(state.word133));
        state.word68 = state.word140 ^ state.word68;
        state.word68 = state.word7 & state.word68;
        state.word152 = state.word133 ^ state.word152;
        state.word140 = state.word31 & (~(state.word152));
        state.word140 = state.word120 ^ state.word140;
        state.word68 = state.word140 ^ state.word68;
        state.word68 = state.word68 & (~(state.word39));
        state.word68 = state.word116 ^ state.word68;
        // word50 accumulates the finished word68, which mixed the word140 and word116 chains and
        // was masked by ~word39.
        state.word50 = state.word68 ^ state.word50;
        state.word152 = state.word31 & (~(state.word152));
        state.word152 = state.word92 ^ state.word152;
        state.word162 = state.word152 ^ state.word162;
        state.word152 = state.word133 | state.word61;
        state.word160 = state.word152 ^ state.word160;
        state.word122 = state.word160 ^ state.word122;
        state.word122 = state.word7 & state.word122;
        state.word122 = state.word114 ^ state.word122;
        state.word122 = state.word122 | state.word39;
        state.word122 = state.word136 ^ state.word122;
        // word122 ends as the block's combination XORed with word28. It is read again further down
        // together with word60 and word6.
        state.word122 = state.word122 ^ state.word28;
        state.word85 = state.word152 ^ state.word85;
        state.word67 = state.word85 ^ state.word67;
        state.word139 = state.word67 ^ state.word139;
        state.word139 = state.word139 & (~(state.word39));
        state.word139 = state.word162 ^ state.word139;
        // word54 takes in the result of the word139 chain. Later products such as word54 & ~word0
        // read this updated word54.
        state.word54 = state.word139 ^ state.word54;
        // word139 = word133 ^ (word15 & word133) is word133 & ~word15. For word133=1 and word15=1
        // the lane is 0.
        state.word139 = state.word15 & state.word133;
        state.word139 = state.word133 ^ state.word139;
        state.word139 = state.word7 & (~(state.word139));
        state.word139 = state.word107 ^ state.word139;
        state.word97 = state.word139 ^ state.word97;
        // word32 accumulates word97, which is the word139 chain ORed with the masked word107 &
        // word31 term.
        state.word32 = state.word97 ^ state.word32;
        // word108 is masked by ~word30 from its own old value and rebuilt through word60, word38,
        // word6 and word71 into word75. word75 then enters word55, which in turn clears word48 and
        // sets word91 to word55 & ~word91.
        state.word108 = state.word108 & (~(state.word30));
        state.word108 = state.word60 ^ state.word108;
        state.word108 = state.word108 & state.word38;
        state.word108 = state.word6 | state.word108;
        state.word108 = state.word71 ^ state.word108;
        state.word75 = state.word108 ^ state.word75;
        state.word55 = state.word75 ^ state.word55;
        state.word48 = state.word48 & (~(state.word55));
        state.word91 = state.word55 & (~(state.word91));
        state.word75 = state.word30 | state.word60;
        state.word75 = state.word38 & (~(state.word75));
        state.word65 = state.word75 ^ state.word65;
        state.word65 = state.word14 & state.word65;
        state.word65 = state.word59 ^ state.word65;
        // word51 takes in word65 and is split against word5, word27 and word121 in the block that
        // follows. word65 is overwritten with word5 | word51 right after word142 takes in word51.
        state.word51 = state.word65 ^ state.word51;
        state.word142 = state.word51 ^ state.word142;
        state.word65 = state.word5 | state.word51;
        state.word59 = state.word27 | state.word65;
        state.word59 = state.word121 | state.word59;
        state.word65 = state.word27 | state.word65;
        state.word75 = state.word51 & (~(state.word5));
        state.word108 = state.word75 & (~(state.word27));
        state.word71 = state.word75 & (~(state.word121));
        state.word97 = state.word75 ^ state.word27;
        state.word97 = state.word97 ^ state.word121;
        // word139 = word51 & ~word75, where word75 = word51 & ~word5, reduces to word51 & word5.
        // word162 receives the same value a few steps later.
        state.word139 = state.word51 & (~(state.word75));
        state.word107 = state.word121 | state.word139;
        state.word107 = state.word51 ^ state.word107;
        state.word133 = state.word139 ^ state.word27;
        state.word133 = state.word133 & (~(state.word121));
        state.word133 = state.word157 ^ state.word133;
        state.word65 = state.word139 ^ state.word65;
        state.word65 = state.word65 & (~(state.word121));
        state.word65 = state.word51 ^ state.word65;
        // word139 now gets word75 & ~word27, the same value word108 took above, because word75 and
        // word27 are unchanged in between.
        state.word139 = state.word75 & (~(state.word27));
        state.word157 = state.word27 | state.word75;
        state.word76 = state.word157 ^ state.word76;
        state.word157 = state.word51 & (~(state.word27));
        state.word162 = state.word51 & state.word5;
        state.word67 = state.word5 ^ state.word51;
        state.word85 = state.word67 & (~(state.word27));
        state.word85 = state.word162 ^ state.word85;
        state.word161 = state.word85 ^ state.word161;
        state.word85 = state.word67 & (~(state.word27));
        state.word85 = state.word75 ^ state.word85;
        state.word157 = state.word67 ^ state.word157;
        state.word157 = state.word121 | state.word157;
        // word75 switches to word5 & ~word51, the opposite split. word27 | word75 is formed twice:
        // once XORed with word67 and once with word5.
        state.word75 = state.word5 & (~(state.word51));
        state.word162 = state.word27 | state.word75;
        state.word162 = state.word67 ^ state.word162;
        state.word157 = state.word162 ^ state.word157;
        state.word162 = state.word27 | state.word75;
        state.word162 = state.word5 ^ state.word162;
        state.word152 = state.word121 | state.word162;
        state.word71 = state.word162 ^ state.word71;
        // word162 = word75 | word51 reduces to word5 | word51. word162 & ~word27 is then formed
        // three times into word136 and combined in turn with word130, word59, word51 and word67.
        state.word162 = state.word75 | state.word51;
        state.word136 = state.word162 & (~(state.word27));
        state.word130 = state.word136 ^ state.word130;
        state.word59 = state.word136 ^ state.word59;
        state.word136 = state.word162 & (~(state.word27));
        state.word136 = state.word51 ^ state.word136;
        state.word152 = state.word136 ^ state.word152;
        state.word136 = state.word162 & (~(state.word27));
        state.word136 = state.word67 ^ state.word136;
        state.word136 = state.word121 | state.word136;
        state.word139 = state.word162 ^ state.word139;
        state.word136 = state.word139 ^ state.word136;
        state.word139 = state.word75 & (~(state.word27));
        state.word139 = state.word67 ^ state.word139;
        state.word139 = state.word121 | state.word139;
        state.word139 = state.word142 ^ state.word139;
        state.word108 = state.word75 ^ state.word108;
        state.word108 = state.word108 ^ state.word121;
        // A separate chain starts here. word1 and word25 are narrowed in sequence, so word25 ends
        // as word33 & ~(word1 & ~word25), using the freshly written word1. The result then passes
        // through word80 into word12.
        state.word1 = state.word17 & (~(state.word1));
        state.word25 = state.word1 & (~(state.word25));
        state.word25 = state.word33 & (~(state.word25));
        state.word80 = state.word25 ^ state.word80;
        state.word80 = state.word80 | state.word63;
        state.word80 = state.word103 ^ state.word80;
        // word12 drives the next block together with word4, word101, word112, word146, word20 and
        // word36. word1, word33, word70 and word17 are overwritten as temporaries here, so the
        // values they held before this block are gone after their first reads.
        state.word12 = state.word80 ^ state.word12;
        state.word80 = state.word12 & (~(state.word101));
        state.word80 = state.word80 & (~(state.word36));
        state.word103 = state.word12 & state.word4;
        state.word103 = state.word20 ^ state.word103;
        state.word25 = state.word4 ^ state.word12;
        // word33 = word112 ^ (word12 & ~word112) is word112 | word12, which is then ORed with
        // word36.
        state.word33 = state.word12 & (~(state.word112));
        state.word33 = state.word112 ^ state.word33;
        state.word33 = state.word33 | state.word36;
        state.word1 = state.word12 & state.word4;
        state.word1 = state.word70 ^ state.word1;
        state.word70 = state.word12 & (~(state.word146));
        state.word70 = state.word112 ^ state.word70;
        state.word17 = state.word70 | state.word36;
        state.word17 = state.word25 ^ state.word17;
        state.word70 = state.word70 | state.word36;
        state.word70 = state.word1 ^ state.word70;
        state.word70 = state.word28 | state.word70;
        state.word1 = state.word12 & (~(state.word20));
        state.word1 = state.word98 ^ state.word1;
        state.word33 = state.word1 ^ state.word33;
        state.word104 = state.word12 & state.word104;
        state.word104 = state.word36 | state.word104;
        state.word1 = state.word12 & (~(state.word4));
        state.word1 = state.word146 ^ state.word1;
        state.word104 = state.word1 ^ state.word104;
        state.word70 = state.word104 ^ state.word70;
        state.word129 = state.word12 & (~(state.word129));
        state.word129 = state.word101 ^ state.word129;
        state.word80 = state.word129 ^ state.word80;
        state.word129 = state.word12 & (~(state.word146));
        state.word129 = state.word129 & (~(state.word36));
        state.word129 = state.word103 ^ state.word129;
        state.word129 = state.word129 & (~(state.word28));
        state.word129 = state.word17 ^ state.word129;
        state.word146 = state.word12 & state.word146;
        state.word146 = state.word112 ^ state.word146;
        state.word77 = state.word146 ^ state.word77;
        state.word77 = state.word28 | state.word77;
        state.word77 = state.word33 ^ state.word77;
        // word33 is reused as word58 & ~word77 and folded with word70 into word63. word63 then
        // feeds a block built on word31, word39 and word55.
        state.word33 = state.word58 & (~(state.word77));
        state.word33 = state.word70 ^ state.word33;
        state.word63 = state.word33 ^ state.word63;
        state.word33 = state.word31 & (~(state.word63));
        state.word112 = state.word39 & (~(state.word33));
        state.word17 = state.word33 ^ state.word39;
        state.word17 = state.word17 & (~(state.word55));
        state.word103 = state.word39 & state.word33;
        state.word103 = state.word103 & (~(state.word55));
        state.word103 = state.word33 ^ state.word103;
        // word104 = word101 ^ (word39 & ~word101) is word101 | word39. word101 is then rebuilt
        // from the same word39 & ~word101, so both reads must see the earlier word101.
        state.word101 = state.word31 & (~(state.word33));
        state.word104 = state.word39 & (~(state.word101));
        state.word104 = state.word101 ^ state.word104;
        state.word101 = state.word39 & (~(state.word101));
        state.word101 = state.word55 | state.word101;
        state.word1 = state.word39 & (~(state.word33));
        state.word98 = state.word63 ^ state.word31;
        state.word25 = state.word39 & state.word98;
        state.word25 = state.word33 ^ state.word25;
        state.word142 = state.word39 & state.word98;
        state.word67 = state.word98 ^ state.word39;
        state.word67 = state.word67 & (~(state.word55));
        state.word112 = state.word98 ^ state.word112;
        state.word101 = state.word112 ^ state.word101;
        state.word98 = state.word39 & (~(state.word98));
        state.word98 = state.word33 ^ state.word98;
        state.word48 = state.word98 ^ state.word48;
        state.word48 = state.word47 & (~(state.word48));
        state.word98 = state.word63 & state.word31;
        state.word98 = state.word39 & state.word98;
        state.word98 = state.word31 ^ state.word98;
        state.word98 = state.word55 | state.word98;
        state.word33 = state.word39 & (~(state.word63));
        state.word98 = state.word33 ^ state.word98;
        state.word124 = state.word63 & (~(state.word124));
        state.word124 = state.word64 ^ state.word124;
        state.word12 = state.word124 ^ state.word12;
        state.word164 = state.word164 & (~(state.word63));
        state.word164 = state.word86 ^ state.word164;
        // word30 takes in the word164 chain. The products of word30 with word60 further down read
        // this new value.
        state.word30 = state.word164 ^ state.word30;
        state.word164 = state.word63 | state.word31;
        state.word118 = state.word164 ^ state.word118;
        state.word124 = state.word55 & (~(state.word118));
        state.word124 = state.word104 ^ state.word124;
        state.word124 = state.word47 & (~(state.word124));
        state.word118 = state.word55 | state.word118;
        state.word64 = state.word55 & (~(state.word164));
        state.word64 = state.word112 ^ state.word64;
        state.word64 = state.word47 & state.word64;
        state.word112 = state.word39 & state.word63;
        state.word111 = state.word63 & (~(state.word111));
        state.word111 = state.word86 ^ state.word111;
        // word26 takes in word111 and is combined with word34 in several ways: XOR, AND, both
        // one-sided ANDs and OR. word114 = word26 | (word34 & ~word26) therefore equals word92 =
        // word26 | word34. These values feed the word105 block near the end.
        state.word26 = state.word111 ^ state.word26;
        state.word111 = state.word50 & state.word26;
        state.word86 = state.word34 ^ state.word26;
        state.word33 = state.word34 & state.word26;
        state.word162 = state.word34 & (~(state.word26));
        state.word114 = state.word26 | state.word162;
        state.word160 = state.word26 & (~(state.word34));
        state.word92 = state.word26 | state.word34;
        // word68 = word63 ^ (word39 & ~word63) is word63 | word39.
        state.word68 = state.word39 & (~(state.word63));
        state.word68 = state.word63 ^ state.word68;
        state.word116 = state.word68 & (~(state.word55));
        state.word158 = state.word63 & state.word158;
        state.word158 = state.word18 ^ state.word158;
        state.word40 = state.word158 ^ state.word40;
        state.word123 = state.word63 ^ state.word123;
        state.word91 = state.word123 ^ state.word91;
        state.word67 = state.word123 ^ state.word67;
        state.word67 = state.word47 & state.word67;
        state.word67 = state.word91 ^ state.word67;
        state.word91 = state.word63 & (~(state.word31));
        state.word142 = state.word91 ^ state.word142;
        state.word17 = state.word142 ^ state.word17;
        state.word48 = state.word17 ^ state.word48;
        state.word125 = state.word91 ^ state.word125;
        state.word125 = state.word125 & (~(state.word55));
        state.word125 = state.word25 ^ state.word125;
        state.word125 = state.word47 & state.word125;
        state.word125 = state.word103 ^ state.word125;
        state.word125 = state.word89 | state.word125;
        state.word112 = state.word91 ^ state.word112;
        state.word112 = state.word47 & (~(state.word112));
        state.word112 = state.word101 ^ state.word112;
        state.word125 = state.word112 ^ state.word125;
        state.word8 = state.word125 ^ state.word8;
        // word125 = word91 ^ (word39 & word91) is word91 & ~word39. It is then masked by ~word55
        // and mixed with word164.
        state.word125 = state.word39 & state.word91;
        state.word125 = state.word91 ^ state.word125;
        state.word125 = state.word125 & (~(state.word55));
        state.word125 = state.word164 ^ state.word125;
        state.word124 = state.word125 ^ state.word124;
        state.word124 = state.word124 & (~(state.word89));
        state.word124 = state.word48 ^ state.word124;
        state.word124 = state.word124 ^ state.word58;
        state.word1 = state.word91 ^ state.word1;
        state.word116 = state.word1 ^ state.word116;
        state.word64 = state.word116 ^ state.word64;
        state.word91 = state.word31 | state.word91;
        state.word116 = state.word91 ^ state.word39;
        state.word116 = state.word116 & (~(state.word55));
        state.word116 = state.word68 ^ state.word116;
        state.word116 = state.word47 & (~(state.word116));
        state.word116 = state.word98 ^ state.word116;
        state.word116 = state.word89 | state.word116;
        state.word116 = state.word67 ^ state.word116;
        // word60 takes in the word116 chain. word116 then ends as word60 ^ (word30 | word60),
        // which is word30 & ~word60, while word67, word68 and word48 all get word60 & ~word30.
        state.word60 = state.word116 ^ state.word60;
        state.word116 = state.word30 | state.word60;
        state.word116 = state.word60 ^ state.word116;
        state.word67 = state.word60 & (~(state.word30));
        state.word98 = state.word60 & (~(state.word122));
        state.word68 = state.word60 & (~(state.word30));
        state.word1 = state.word30 | state.word60;
        state.word48 = state.word60 & (~(state.word30));
        state.word91 = state.word39 & state.word91;
        state.word91 = state.word164 ^ state.word91;
        state.word118 = state.word91 ^ state.word118;
        state.word118 = state.word47 & state.word118;
        state.word91 = state.word55 | state.word91;
        state.word91 = state.word104 ^ state.word91;
        state.word118 = state.word91 ^ state.word118;
        state.word118 = state.word118 & (~(state.word89));
        state.word118 = state.word64 ^ state.word118;
        state.word10 = state.word118 ^ state.word10;
        state.word77 = state.word77 & (~(state.word58));
        state.word77 = state.word70 ^ state.word77;
        // word53 takes in word77 and is combined with word29, word45, word110, word78, word94,
        // word95 and word145 across the next long block, with word37, word61 and word7 used as
        // masks.
        state.word53 = state.word77 ^ state.word53;
        state.word77 = state.word29 ^ state.word53;
        state.word77 = state.word77 & (~(state.word37));
        state.word70 = state.word53 & state.word110;
        state.word70 = state.word70 & (~(state.word37));
        state.word118 = state.word53 & state.word145;
        state.word118 = state.word78 ^ state.word118;
        state.word118 = state.word118 & (~(state.word37));
        // word64 = word78 ^ (word53 & word78) is word78 & ~word53.
        state.word64 = state.word53 & state.word78;
        state.word64 = state.word78 ^ state.word64;
        state.word91 = state.word53 & (~(state.word29));
        state.word91 = state.word91 & state.word37;
        state.word104 = state.word53 & (~(state.word45));
        state.word113 = state.word104 ^ state.word113;
        state.word113 = state.word61 & state.word113;
        state.word104 = state.word53 & (~(state.word45));
        state.word104 = state.word94 ^ state.word104;
        state.word118 = state.word104 ^ state.word118;
        state.word113 = state.word118 ^ state.word113;
        state.word113 = state.word113 | state.word7;
        state.word118 = state.word95 ^ state.word53;
        state.word118 = state.word118 ^ state.word37;
        // word104 = word29 ^ (word53 & ~word29) is word29 | word53.
        state.word104 = state.word53 & (~(state.word29));
        state.word104 = state.word29 ^ state.word104;
        state.word164 = state.word104 & (~(state.word37));
        state.word164 = state.word78 ^ state.word164;
        state.word104 = state.word37 | state.word104;
        state.word104 = state.word53 ^ state.word104;
        state.word104 = state.word61 & state.word104;
        state.word104 = state.word164 ^ state.word104;
        state.word113 = state.word104 ^ state.word113;
        // word2 takes in word113. word2 & ~word149 is then written to word113, word104 and
        // word125, and XORing word125 with word2 leaves word125 equal to word2 & word149.
        state.word2 = state.word113 ^ state.word2;
        state.word113 = state.word2 & (~(state.word149));
        state.word104 = state.word2 & (~(state.word149));
        state.word164 = state.word162 & state.word2;
        state.word164 = state.word10 | state.word164;
        state.word125 = state.word2 & (~(state.word149));
        state.word125 = state.word2 ^ state.word125;
        state.word112 = state.word86 & (~(state.word2));
        state.word101 = state.word2 & (~(state.word160));
        state.word101 = state.word101 & (~(state.word10));
        state.word103 = state.word53 & (~(state.word29));
        state.word103 = state.word110 ^ state.word103;
        state.word73 = state.word103 ^ state.word73;
        state.word73 = state.word61 & state.word73;
        state.word103 = state.word53 & state.word110;
        state.word103 = state.word78 ^ state.word103;
        state.word25 = state.word53 & state.word45;
        state.word91 = state.word25 ^ state.word91;
        state.word91 = state.word61 & state.word91;
        state.word91 = state.word70 ^ state.word91;
        state.word91 = state.word7 | state.word91;
        state.word25 = state.word37 | state.word25;
        state.word25 = state.word64 ^ state.word25;
        state.word73 = state.word25 ^ state.word73;
        state.word95 = state.word53 & state.word95;
        state.word95 = state.word29 ^ state.word95;
        state.word69 = state.word95 ^ state.word69;
        state.word69 = state.word61 & (~(state.word69));
        state.word145 = state.word145 ^ state.word53;
        state.word95 = state.word53 & (~(state.word110));
        state.word95 = state.word143 ^ state.word95;
        state.word95 = state.word37 & (~(state.word95));
        state.word95 = state.word103 ^ state.word95;
        state.word87 = state.word95 ^ state.word87;
        state.word91 = state.word87 ^ state.word91;
        // word4 takes in word91, and the block that follows splits word4 and word26 against
        // word50. word25 = word4 & ~(word4 & ~word26) is word4 & word26. word50 & word143 is
        // stored four times before word143 is replaced by word26 ^ (word50 & ~word143).
        state.word4 = state.word91 ^ state.word4;
        state.word91 = state.word12 & state.word4;
        state.word87 = state.word4 & state.word26;
        state.word95 = state.word50 & state.word87;
        state.word111 = state.word87 ^ state.word111;
        state.word143 = state.word4 & (~(state.word26));
        state.word25 = state.word4 & (~(state.word143));
        state.word64 = state.word50 & (~(state.word25));
        state.word70 = state.word50 & (~(state.word143));
        state.word17 = state.word50 & state.word143;
        state.word142 = state.word50 & state.word143;
        state.word123 = state.word50 & state.word143;
        state.word123 = state.word26 ^ state.word123;
        state.word95 = state.word143 ^ state.word95;
        state.word158 = state.word50 & state.word143;
        state.word143 = state.word50 & (~(state.word143));
        state.word143 = state.word26 ^ state.word143;
        // word18 = word4 ^ (word50 & ~word4) is word4 | word50.
        state.word18 = state.word50 & (~(state.word4));
        state.word18 = state.word4 ^ state.word18;
        state.word140 = state.word26 ^ state.word4;
        state.word70 = state.word140 ^ state.word70;
        state.word120 = state.word50 & (~(state.word140));
        state.word120 = state.word87 ^ state.word120;
        state.word87 = state.word50 & state.word140;
        state.word87 = state.word25 ^ state.word87;
        state.word25 = state.word26 | state.word4;
        state.word158 = state.word25 ^ state.word158;
        state.word64 = state.word25 ^ state.word64;
        state.word141 = state.word50 & (~(state.word4));
        state.word141 = state.word140 ^ state.word141;
        state.word79 = state.word50 & (~(state.word4));
        state.word79 = state.word25 ^ state.word79;
        // word25 becomes word26 & ~word4, so word137 = word25 | word4 reduces to word26 | word4.
        state.word25 = state.word26 & (~(state.word4));
        state.word147 = state.word50 & state.word25;
        state.word142 = state.word25 ^ state.word142;
        state.word137 = state.word25 | state.word4;
        state.word128 = state.word50 & state.word137;
        state.word128 = state.word140 ^ state.word128;
        state.word131 = state.word50 & state.word137;
        state.word131 = state.word26 ^ state.word131;
        state.word154 = state.word53 & (~(state.word94));
        state.word154 = state.word78 ^ state.word154;
        state.word154 = state.word37 | state.word154;
        state.word154 = state.word103 ^ state.word154;
        state.word69 = state.word154 ^ state.word69;
        state.word69 = state.word69 & (~(state.word7));
        state.word69 = state.word73 ^ state.word69;
        // word16 takes in word69 and is combined with word32. word69 = word32 ^ (word16 & ~word32)
        // is word32 | word16, while word73 keeps word16 & ~word32 until it is ANDed with word0
        // further down.
        state.word16 = state.word69 ^ state.word16;
        state.word69 = state.word16 & (~(state.word32));
        state.word69 = state.word32 ^ state.word69;
        state.word73 = state.word16 & (~(state.word32));
        state.word154 = state.word32 ^ state.word16;
        state.word103 = state.word16 & state.word32;
        state.word94 = state.word53 & (~(state.word94));
        state.word94 = state.word110 ^ state.word94;
        state.word77 = state.word94 ^ state.word77;
        state.word94 = state.word61 & (~(state.word77));
        state.word94 = state.word118 ^ state.word94;
        state.word77 = state.word61 & state.word77;
        state.word118 = state.word45 ^ state.word53;
        state.word118 = state.word118 & (~(state.word37));
        state.word118 = state.word145 ^ state.word118;
        state.word77 = state.word118 ^ state.word77;
        state.word77 = state.word77 & (~(state.word7));
        state.word77 = state.word94 ^ state.word77;
        // word22 takes in word77 and is combined with word60 and word30 across the next block.
        // word77 starts as word60 | word22 and is later reused as word22 & ~word60, so word48,
        // word94, word145 and word102 must read the first value before that.
        state.word22 = state.word77 ^ state.word22;
        state.word77 = state.word60 | state.word22;
        state.word48 = state.word77 ^ state.word48;
        state.word94 = state.word77 & (~(state.word60));
        state.word94 = state.word30 | state.word94;
        state.word118 = state.word22 & state.word60;
        state.word145 = state.word30 | state.word118;
        state.word145 = state.word77 ^ state.word145;
        state.word110 = state.word30 | state.word118;
        state.word78 = state.word60 & (~(state.word118));
        state.word132 = state.word78 ^ state.word30;
        state.word68 = state.word22 ^ state.word68;
        state.word82 = state.word22 ^ state.word60;
        state.word81 = state.word30 | state.word82;
        state.word81 = state.word118 ^ state.word81;
        state.word102 = state.word82 & (~(state.word30));
        state.word102 = state.word77 ^ state.word102;
        state.word77 = state.word22 & (~(state.word60));
        state.word110 = state.word77 ^ state.word110;
        // word56, word119 and the reassigned word77 all start from word77 & ~word30. word56 then
        // takes word60 by XOR and word77 takes word82 (word22 ^ word60), so word119 is the one
        // that keeps the plain product.
        state.word56 = state.word77 & (~(state.word30));
        state.word56 = state.word60 ^ state.word56;
        state.word119 = state.word77 & (~(state.word30));
        state.word77 = state.word77 & (~(state.word30));
        state.word77 = state.word82 ^ state.word77;
        // word88 takes in word146 and word80, and word58 & ~word88 then feeds word49. Near the
        // end, word88 & ~word58 forms the new word58, so word88 and word58 must keep their values
        // until then.
        state.word88 = state.word146 ^ state.word88;
        state.word88 = state.word28 | state.word88;
        state.word88 = state.word80 ^ state.word88;
        state.word80 = state.word58 & (~(state.word88));
        state.word80 = state.word129 ^ state.word80;
        // word49 takes in word80 and is then ORed into, or cleared out of, a row of earlier
        // results: word138, word72, word150, word144, word74, word155, word13 and word151. Several
        // of these are then combined with word134.
        state.word49 = state.word80 ^ state.word49;
        state.word138 = state.word49 | state.word138;
        state.word138 = state.word99 ^ state.word138;
        state.word138 = state.word134 | state.word138;
        state.word72 = state.word49 | state.word72;
        state.word72 = state.word127 ^ state.word72;
        state.word150 = state.word49 | state.word150;
        state.word150 = state.word66 ^ state.word150;
        state.word150 = state.word150 & (~(state.word134));
        state.word144 = state.word144 & (~(state.word49));
        state.word144 = state.word100 ^ state.word144;
        state.word74 = state.word49 | state.word74;
        state.word74 = state.word106 ^ state.word74;
        state.word74 = state.word134 | state.word74;
        state.word74 = state.word144 ^ state.word74;
        state.word14 = state.word74 ^ state.word14;
        state.word74 = state.word14 | state.word30;
        state.word144 = state.word1 & (~(state.word14));
        state.word155 = state.word49 | state.word155;
        state.word155 = state.word163 ^ state.word155;
        state.word138 = state.word155 ^ state.word138;
        // word0 takes in word138. word54 & ~word0 is then stored in five fields and word54 & word0
        // in two, all from the same inputs.
        state.word0 = state.word138 ^ state.word0;
        state.word138 = state.word32 & (~(state.word0));
        state.word138 = state.word8 & (~(state.word138));
        state.word155 = state.word54 & (~(state.word0));
        state.word163 = state.word54 & (~(state.word0));
        state.word106 = state.word54 & state.word0;
        state.word100 = state.word54 & state.word0;
        state.word100 = state.word30 & (~(state.word100));
        state.word66 = state.word54 & (~(state.word0));
        state.word73 = state.word0 & state.word73;
        state.word154 = state.word154 & (~(state.word0));
        state.word127 = state.word54 & (~(state.word0));
        state.word127 = state.word127 & state.word30;
        state.word99 = state.word54 & (~(state.word0));
        state.word13 = state.word13 & (~(state.word49));
        state.word13 = state.word153 ^ state.word13;
        state.word13 = state.word134 | state.word13;
        state.word13 = state.word72 ^ state.word13;
        state.word36 = state.word13 ^ state.word36;
        state.word151 = state.word151 & (~(state.word49));
        state.word151 = state.word126 ^ state.word151;
        state.word150 = state.word151 ^ state.word150;
        // word105 takes in word150 and is combined with word34, word160, word86, word92, word114,
        // word162 and word26, with word2 and word10 used as masks. Most of these partners were set
        // from word26 and word34 earlier in this method.
        state.word105 = state.word150 ^ state.word105;
        state.word150 = state.word105 & state.word160;
        state.word150 = state.word150 & (~(state.word2));
        state.word151 = state.word160 ^ state.word105;
        state.word151 = state.word2 | state.word151;
        state.word126 = state.word105 & state.word34;
        state.word126 = state.word33 ^ state.word126;
        state.word33 = state.word126 & (~(state.word2));
        state.word13 = state.word105 & state.word114;
        state.word13 = state.word2 | state.word13;
        state.word72 = state.word105 & (~(state.word92));
        state.word72 = state.word86 ^ state.word72;
        state.word112 = state.word72 ^ state.word112;
        state.word112 = state.word112 & (~(state.word10));
        state.word112 = state.word150 ^ state.word112;
        state.word150 = state.word105 & (~(state.word34));
        state.word150 = state.word86 ^ state.word150;
        state.word13 = state.word150 ^ state.word13;
        // word150 = word34 ^ (word105 & word34) is word34 & ~word105, which is then ORed with
        // word2.
        state.word150 = state.word105 & state.word34;
        state.word150 = state.word34 ^ state.word150;
        state.word150 = state.word2 | state.word150;
        state.word162 = state.word105 & state.word162;
        state.word151 = state.word162 ^ state.word151;
        state.word151 = state.word151 | state.word10;
        state.word162 = state.word105 & state.word34;
        state.word162 = state.word160 ^ state.word162;
        state.word162 = state.word162 & (~(state.word2));
        state.word162 = state.word126 ^ state.word162;
        state.word162 = state.word162 & (~(state.word10));
        state.word162 = state.word13 ^ state.word162;
        state.word13 = state.word2 | state.word105;
        state.word13 = state.word10 & state.word13;
        state.word126 = state.word105 & (~(state.word86));
        state.word126 = state.word34 ^ state.word126;
        state.word153 = state.word2 | state.word126;
        state.word80 = state.word105 & (~(state.word34));
        state.word80 = state.word2 | state.word80;
        state.word80 = state.word126 ^ state.word80;
        state.word92 = state.word105 & (~(state.word92));
        state.word92 = state.word160 ^ state.word92;
        state.word126 = state.word105 & state.word160;
        state.word126 = state.word26 ^ state.word126;
        state.word126 = state.word2 | state.word126;
        state.word126 = state.word72 ^ state.word126;
        state.word101 = state.word126 ^ state.word101;
        state.word126 = state.word105 & (~(state.word26));
        state.word126 = state.word86 ^ state.word126;
        state.word150 = state.word126 ^ state.word150;
        state.word13 = state.word150 ^ state.word13;
        state.word150 = state.word10 | state.word150;
        state.word150 = state.word80 ^ state.word150;
        state.word33 = state.word126 ^ state.word33;
        state.word33 = state.word33 | state.word10;
        state.word33 = state.word92 ^ state.word33;
        state.word92 = state.word105 & (~(state.word160));
        state.word92 = state.word34 ^ state.word92;
        state.word92 = state.word92 & (~(state.word2));
        state.word151 = state.word92 ^ state.word151;
        state.word114 = state.word105 & state.word114;
        state.word114 = state.word160 ^ state.word114;
        state.word153 = state.word114 ^ state.word153;
        state.word164 = state.word153 ^ state.word164;
        // word58 is rebuilt as word88 & ~word58, XORed with word129 and added into word35. word35
        // then drives the last block together with word19, word27 and word57.
        state.word58 = state.word88 & (~(state.word58));
        state.word58 = state.word129 ^ state.word58;
        state.word35 = state.word58 ^ state.word35;
        state.word161 = state.word35 | state.word161;
        state.word161 = state.word133 ^ state.word161;
        state.word161 = state.word161 & state.word43;
        state.word65 = state.word65 & (~(state.word35));
        state.word65 = state.word108 ^ state.word65;
        state.word75 = state.word35 | state.word75;
        state.word75 = state.word97 ^ state.word75;
        // word108 = word19 & ~(word19 & ~word35) reduces to word19 & word35. word27 | word108 is
        // then formed twice: once kept in word58 and once masked by word57.
        state.word97 = state.word19 & (~(state.word35));
        state.word108 = state.word19 & (~(state.word97));
        state.word133 = state.word3 | state.word108;
        state.word58 = state.word27 | state.word108;
        state.word108 = state.word27 | state.word108;
        state.word108 = state.word57 & state.word108;
        // word129 = word97 ^ (word97 & ~word27) is word97 & word27, that is, word19 & word27 &
        // ~word35, before being masked by word57.
        state.word129 = state.word97 & (~(state.word27));
        state.word129 = state.word97 ^ state.word129;
        state.word129 = state.word57 & state.word129;
        state.word157 = state.word157 & (~(state.word35));
        state.word157 = state.word152 ^ state.word157;
        state.word161 = state.word157 ^ state.word161;
        // word6 takes in word161. word6 | word122 is formed twice, and word161 = word122 ^ (word6
        // | word122) reduces to word6 & ~word122, which is stored twice after masking by word60.
        state.word6 = state.word161 ^ state.word6;
        state.word161 = state.word6 | state.word122;
        state.word161 = state.word122 ^ state.word161;
        state.word157 = state.word161 & state.word60;
        state.word161 = state.word161 & state.word60;
        state.word152 = state.word60 & (~(state.word6));
        state.word152 = state.word52 & (~(state.word152));
        state.word88 = state.word6 | state.word122;
        state.word153 = state.word88 & (~(state.word60));
        state.word88 = state.word60 | state.word88;
        state.word114 = state.word35 ^ state.word27;
        state.word114 = state.word57 & state.word114;
        state.word160 = state.word35 & (~(state.word27));
        state.word160 = state.word19 ^ state.word160;
        state.word160 = state.word57 & (~(state.word160));
        state.word160 = state.word19 ^ state.word160;
        state.word160 = state.word3 | state.word160;
        state.word160 = state.word129 ^ state.word160;
        state.word160 = state.word160 & (~(state.word11));
        state.word130 = state.word35 | state.word130;
        state.word130 = state.word59 ^ state.word130;
        state.word130 = state.word43 & (~(state.word130));
        state.word130 = state.word65 ^ state.word130;
        // word135 takes in word130 and is then used to mask, or is ORed into, word151, word101,
        // word112, word33 and word125. Three of these are then added into word39, word45 and
        // word134.
        state.word135 = state.word130 ^ state.word135;
        state.word151 = state.word151 & (~(state.word135));
        state.word151 = state.word13 ^ state.word151;
        state.word39 = state.word151 ^ state.word39;
        state.word101 = state.word101 & (~(state.word135));
        state.word101 = state.word164 ^ state.word101;
        state.word45 = state.word101 ^ state.word45;
        state.word101 = state.word2 & (~(state.word135));
        state.word112 = state.word135 | state.word112;
        state.word112 = state.word162 ^ state.word112;
        state.word134 = state.word112 ^ state.word134;
        state.word33 = state.word135 | state.word33;
        state.word33 = state.word150 ^ state.word33;
        state.word33 = state.word33 ^ state.word43;
        state.word125 = state.word125 & (~(state.word135));
        state.word76 = state.word35 | state.word76;
        state.word76 = state.word107 ^ state.word76;
        state.word76 = state.word76 & state.word43;
        // word107 becomes word35 ^ word19 and is added into word159. word150 takes word159 ^
        // word57 before word159 is ORed with word57, so that read must come first.
        state.word107 = state.word35 ^ state.word19;
        state.word159 = state.word107 ^ state.word159;
        state.word150 = state.word159 ^ state.word57;
        state.word159 = state.word57 | state.word159;
        // word112 = word35 & ~word19 feeds word162, word93 and word58, and its ~word27 masking is
        // stored twice, in word164 and word151.
        state.word112 = state.word35 & (~(state.word19));
        state.word162 = state.word112 ^ state.word27;
        state.word162 = state.word162 ^ state.word57;
        state.word93 = state.word112 ^ state.word93;
        state.word108 = state.word93 ^ state.word108;
        state.word108 = state.word108 & (~(state.word3));
        state.word164 = state.word112 & (~(state.word27));
        state.word151 = state.word112 & (~(state.word27));
        state.word151 = state.word97 ^ state.word151;
        state.word58 = state.word112 ^ state.word58;
        state.word13 = state.word57 & (~(state.word58));
        state.word13 = state.word151 ^ state.word13;
        state.word108 = state.word13 ^ state.word108;
        state.word58 = state.word57 & state.word58;
        // word35 & ~word27 is formed twice here: once XORed with word97 into word114, and once
        // cleared out of word57 into word13.
        state.word13 = state.word35 & (~(state.word27));
        state.word13 = state.word97 ^ state.word13;
        state.word114 = state.word13 ^ state.word114;
        state.word114 = state.word114 & (~(state.word3));
        state.word13 = state.word35 & (~(state.word27));
        state.word13 = state.word57 & (~(state.word13));
        // The last steps build word151 = word97 ^ (word27 | word35) and leave word130 = word151 |
        // word57 as the final write of the round.
        state.word151 = state.word27 | state.word35;
        state.word151 = state.word97 ^ state.word151;
        state.word130 = state.word151 | state.word57;
    }
}
