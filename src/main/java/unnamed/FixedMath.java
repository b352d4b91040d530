/*
 * Fixed-point helpers where 16 stands for 1.0: rounding, conversion, a multiply that clamps on
 * overflow, a Newton square root, and table-based sine and cosine. The trigonometric functions
 * round an angle to whole degrees and fold it onto a quarter-wave table, and cosFixed reuses
 * sinFixed.
 */
package unnamed;

/**
 * Fixed-point arithmetic with 4 fractional bits. Angles are in sixteenths of a degree.
 */
public final class FixedMath
{
    private static final int[] levelLimits = {16, 43, 118, 321, 873};
    /**
     * Sine by whole degree from 0 to 90, scaled so 16 is 1.0; index 30 holds 8, which is sin 30
     * degrees as 0.5.
     */
    private static final short[] sineTable = new short[]{
        0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4,
        4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 7, 7, 7, 7, 8, 8,
        8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 11, 11, 11,
        11, 11, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13,
        13, 14, 14, 14, 14, 14, 14, 14, 14, 15, 15, 15, 15, 15,
        15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
        15, 15, 16
    };

    public FixedMath() {}

    /**
     * Adds half a unit and clears the fraction bits, so it rounds to nearest with halves going up:
     * 24 (1.5) gives 2, and 23 gives 1.
     */
    public static final int roundFixed(int value) { return (value + 8 & -16) >> 4; }

    public static final int toFixed(int value) { return value << 4; }

    public static final int fixedMul(int fixedA,int fixedB)
    {
        // The raw product carries eight fraction bits, and shifting by 4 restores four: 32 * 48
        // (2.0 * 3.0) is 1536, which becomes 96 (6.0).
        long product = ((long)fixedA * (long)fixedB) >> 4;
        // On overflow the operands are printed once and the result stops at the int range
        if (product > 2147483647L || product < -2147483647L) {
            System.out.println("\u6ea2\u51fa\uff1a" + fixedA + " * " + fixedB + " = " + product);
            return product > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        }
        return (int)product;
    }

    public static final int fixedSqrt(int fixedVal)
    {
        if (fixedVal < 0) {
            System.out.println("\u8d1f\u6570\u4e0d\u80fd\u5f00\u65b9\uff1a" + fixedVal);
            return 0;
        }
        // Returning early on zero keeps the loop from dividing by a zero estimate.
        if (fixedVal == 0) return 0;
        int input = fixedVal;
        // Newton steps converge on sqrt(fixedVal << 4), which is the fixed-point root. For 64
        // (4.0) the start is 40, then (40 + 1024/40) >> 1 = 32 (2.0), where it stays.
        int result = (fixedVal + 16) >> 1;

        // Newton iterations
        for(int i = 0; i < 16; i++) {
            int prev = result;
            int v = fixedVal;
            long intermediate = ((long)fixedVal << 4) / result;
            // A small estimate on a large input can push the quotient past the int range, so it is
            // clamped first.
            int term = intermediate > 2147483647L ? 2147483647 : (intermediate < -2147483647L ? -2147483647 : (int)intermediate);
            result = (result + term) >> 1;
        }

        if (result < 0) {
            while (true) System.out.println("\u5f00\u65b9\u6ea2\u51fa\uff1a" + fixedVal + " ^0.5 = " + result);
        }
        return result;
    }

    public static final int sinFixed(int angleFixed)
    {
        // Java's remainder keeps the sign, so negative angles are shifted into 0 to 5759, one full
        // turn.
        int a = angleFixed % 5760;
        if (a < 0) a += 5760;
        // Each branch mirrors a quadrant onto the table: 2400 (150 degrees) rounds to 150, reads
        // index 30 and returns 8.
        if (a <= 1440) return sineTable[roundFixed(a)];
        else if (a <= 2880) return sineTable[180 - roundFixed(a)];
        else if (a <= 4320) return -sineTable[roundFixed(a) - 180];
        else return -sineTable[360 - roundFixed(a)];
    }

    public static final int cosFixed(int angleFixed) { return sinFixed(1440 - angleFixed); }

    static
    {
        int[] arrTan = new int[]{
            0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4,
            4, 4, 5, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9,
            9, 10, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15,
            16, 16, 17, 18, 18, 19, 20, 20, 21, 22, 23, 24, 25, 26,
            27, 28, 29, 30, 32, 33, 35, 36, 38, 40, 42, 45, 47, 50,
            54, 57, 61, 66, 72, 78, 86, 95, 107, 121, 140, 166, 203, 261,
            366, 611, 1833, 8388607
        };
    }
}
