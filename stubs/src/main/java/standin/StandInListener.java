// Stands in for a running wiki server during Maven's test runs: starts the stand-in around them.
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server before the test run and stops it after, unless the system property
 * baseurl.confluence names another server.
 */
public class StandInListener extends RunListener {
    private StandIn standIn;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("baseurl.confluence") == null) {
            standIn = StandIn.start();
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (standIn != null) {
            standIn.stop();
        }
    }
}
