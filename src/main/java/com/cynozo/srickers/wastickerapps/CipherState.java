/*
 * A plain holder of long fields with no methods or constructors. Every field is package-private,
 * so only classes in this package can read or write them, and each one starts at 0 on a new
 * instance, so a fresh state needs no reset. No code shown here reads or writes any field.
 */
package com.cynozo.srickers.wastickerapps;

/** The words the bitsliced round classes mix in place; nothing runs them. */
final class CipherState {
    /**
     * The numbering is not continuous: indexes such as word21, word24 and word42 have no field, so
     * code must name each field as it stands rather than expect a full sequence.
     */
    long word0, word1, word2, word3, word4, word5, word6, word7, word8, word9, word10, word11;
    long word12, word13, word14, word15, word16, word17, word18, word19, word20, word22, word23, word25;
    long word26, word27, word28, word29, word30, word31, word32, word33, word34, word35, word36, word37;
    long word38, word39, word40, word41, word43, word45, word46, word47, word48, word49, word50, word51;
    long word52, word53, word54, word55, word56, word57, word58, word59, word60, word61, word62, word63;
    long word64, word65, word66, word67, word68, word69, word70, word71, word72, word73, word74, word75;
    long word76, word77, word78, word79, word80, word81, word82, word85, word86, word87, word88, word89;
    long word91, word92, word93, word94, word95, word96, word97, word98, word99, word100, word101, word102;
    long word103, word104, word105, word106, word107, word108, word110, word111, word112, word113, word114, word115;
    long word116, word118, word119, word120, word121, word122, word123, word124, word125, word126, word127, word128;
    long word129, word130, word131, word132, word133, word134, word135, word136, word137, word138, word139, word140;
    long word141, word142, word143, word144, word145, word146, word147, word149, word150, word151, word152, word153;
    /**
     * A second numbered series starts here; like the first it skips some indexes, such as x12 and
     * x30.
     */
    long word154, word155, word157, word158, word159, word160, word161, word162, word163, word164, x0, x1;
    long x2, x3, x4, x5, x6, x7, x8, x9, x10, x11, x13, x14;
    long x15, x16, x17, x18, x19, x20, x21, x22, x23, x24, x25, x26;
    long x27, x28, x29, x31, x32, x33, x34, x35, x36, x37, x38, x39;
    long x40, x41, x42, x44, x45, x47, x48, x49, x50, x52, x53, x54;
    long x56, x57, x58, x59, x60, x61, x62, x63, x64, x65, x66, x67;
    long x68, x69, x70, x71, x72, x73, x74, x75, x76, x77, x78, x79;
    long x80, x81, x82, x84, x85, x86, x87, x88, x89, x91, x92, x93;
    long x94, x95, x96, x97, x98, x99, x100, x101, x102, x103, x104, x105;
    long x106, x107, x108, x110, x111, x112, x113, x114, x115, x116, x117, x118;
    long x119, x120, x121, x122, x123, x124, x125, x126, x127, x128, x129, x130;
    long x131, x132, x133, x134, x135, x136, x137, x138, x139, x140, x141, x142;
    long x143, x144, x145, x146, x147, x149, x150, x151, x152, x153, x154, x155;
    /**
     * From here the fields have one- and two-letter names; they are still 64-bit longs with
     * package access.
     */
    long x157, x158, x159, x160, x161, x162, x163, x164, A, B, C, D;
    long E, F, G, H, I, J, K, L, M, N, O, P;
    long Q, R, S, T, U, V, W, X, Y, Z, a, b;
    long c, d, e, f, g, h, i, j, k, l, m, n;
    long o, p, q, r, s, t, u, v, w, x, y, z;
    long aA, aB, aC, aD, aE, aF, aG, aH, aI, aJ, aK, aL;
    long aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX;
    long aY, aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj;
    long ak, al, am, an, ao, ap, aq, ar, as, at, au, av;
    long aw, ax, ay, az, bA, bB, bC, bD, bE, bF, bG, bH;
    long bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR, bS, bT;
    long bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf;
    long bg, bh, bi, bj, bk, bl, bm, bn, bo, bp, bq, br;
    long bs, bt, bu, bv, bw, bx, by, bz, cA, cB, cC, cD;
    long cE, cF, cG, ca, cb, cc, cd, ce, cf, cg, ch, ci;
    long cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct, cu;
    /**
     * The last row holds five fields.
     */
    long cv, cw, cx, cy, cz;
}
