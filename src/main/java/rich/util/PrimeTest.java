package rich.util;

import java.math.BigInteger;

/** <p>Class which tests whether a given <tt>long</tt> is prime, using
 *  strong probable prime tests to small bases. For values below
 *  {@link #MAX_VALUE} the chosen bases make the answer definite.</p>
 */
public class PrimeTest {

    /**
     * Inputs above this throw; this value itself returns false.
     */
    public static final long MAX_VALUE = 118670087467L;

    /**
     * Tests whether <tt>n</tt> is prime or not.
     * Note that in its current implementation,
     * <tt>isPrime</tt> can not handle values > 118,670,087,467.
     *
     * @param n to test whether it is prime
     * @return <tt>true</tt> if and only if <tt>n</tt> is prime
     * @throws IllegalArgumentException if the assumptions for this method
     * are violated by <tt>n</tt> - see above
     */
    public static boolean isPrime(long n) throws IllegalArgumentException {
        if (n < 2)
            return false;

        if (n == 2 || n == 3)
            return true;

        // Bases 2 and 3 decide every n below 1373653; composites passing both occur only from
        // there up.
        if (n < 1373653) { // first case
            if (isSPRP(n, 2) && isSPRP(n, 3))
                return true;
        }
        else
            if (n < 25326001) { // second case
                if (isSPRP(n, 2) && isSPRP(n, 3) && isSPRP(n, 5))
                    return true;
            }
            else
                if (n == 3215031751L)
                    return false; // third case
                else
                    if (n < MAX_VALUE) { // fourth case
                        if (isSPRP(n, 2) && isSPRP(n, 3) &&
                            isSPRP(n, 5) && isSPRP(n, 7))
                            return true;
                    }
                    else {
                        if (n == MAX_VALUE)
                            return false; // fifth case
                        throw new IllegalArgumentException
                                ("isPrime has only been implemented up to 118,670,087,467");
                    }

        // Reached when any strong probable prime test fails, meaning n is composite.
        return false;
    }


    /**
     * Returns whether <tt>n</tt> passes the strong probable prime
     * test to the given base.
     *
     * @param n the number to test
     * @param base the base of the test
     *
     * @return <tt>true</tt> if and only if <tt>n</tt> is a strong probable prime to <tt>base</tt>
     */

    public static boolean isSPRP(long n, long base) {
        // n must be odd and above 2, or d stays even forever for n-1 of 0.
        long nMinusOne = n - 1;
        long d = n - 1;
        int s = 0;

        // write n - 1 as d * 2^s with d odd
        while ((d & 1) == 0) {
            d = d >> 1;
            ++s;
        }

        // For n=13, n-1=12 gives d=3, s=2.
        long acc = powMod(base, d, n);

        if (acc == 1)
            return true;

        if (acc == nMinusOne)
            return true;

        // Squares up to s-1 times, looking for -1 mod n; reaching s without it means composite.
        do {
            --s;

            if (s <= 0)
                return false;

            acc = mulMod(acc, acc, n);
        // calculate next squaring
        }
        while (acc != nMinusOne);

        return true;
    }


    /**
     * Computes x to the power p, modulo n.
     */
    public static long powMod(long x, long p, long n) {
        // x^p (mod n)
        if (p == 0)
            return 1;

        if (p == 1)
            return x % n;

        if (p % 2 == 0) {
            // Squaring halves the exponent, giving O(log p) multiplications.
            return (powMod(mulMod(x, x, n), p / 2, n));
        }
        else {
            return (mulMod(x, powMod(x, p - 1, n), n));
        }
    }

  /**
   * Computes a * b, modulo n.
   * If n > 2^31 and the bit-length check predicts an overflow, the product is taken as a BigInteger.
   */
    public static long mulMod(long a, long b, long n) {
        // Up to 2^31 the remainders fit in 31 bits, so their product cannot overflow a long.
        if (n > (1L << 31)) {
            int log2a = fastLog2(a);
            int log2b = fastLog2(b);

            // 63=1 sign bit+62 positive bits
            if (log2a + log2b + 1 >= 63)
                return BigInteger.valueOf(a).multiply(BigInteger.valueOf(b))
                    .remainder(BigInteger.valueOf(n)).longValue();
    }

        // Operands are reduced first so the product stays small; remainders keep the sign of a.
        return (a % n) * (b % n) % n;
    }


    // Bit-length estimate used by the overflow check in mulMod
    private static int fastLog2(long n) {
        for (int i = 63; i >= 0; --i) {
            // Tests bit 62 while shifting left, so the returned i is one more than the highest set
            // bit's position: the bit length of a non-negative n.
            if ((n & 0x4000000000000000L) > 0)
                return i;

            n = n << 1;
        }

        return 0;
    }

}
