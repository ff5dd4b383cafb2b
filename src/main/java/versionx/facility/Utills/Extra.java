/*
 * Holds a counter starting at 10 and a Runnable that lowers the counter by one on each run and
 * prints a fixed countdown text.
 */
package versionx.facility.Utills;

public class Extra {

    long i = 10;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            i = i - 1;

            // Days
            System.out.print("0 days, ");
            // Hours
            System.out.print("0 hours, ");
            // Minutes
            System.out.print("10 minutes, ");
            // Seconds
            System.out.print("0 seconds.");
        }
    };

}
