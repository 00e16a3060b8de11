/*
 * Returns a uniform random integer from min to max inclusive, so 1 and 6 give 1 through 6.
 */
package misc;

public class RandomNumber {

    public static int RandomInt (int min, int max)
    {
        return (min + (int) (Math.random() * ((max - min) + 1)));
    }

}
