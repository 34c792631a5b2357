/*
 * Test client that submits a user base scan and reads its summary. getFinishedSummary keeps
 * reading the summary until the scan reports FINISHED or its retry budget runs out.
 */
package it.rest.com.atlassian.migration.agent.rest;

import com.atlassian.confluence.test.rest.api.ConfluenceRestSession;
import com.atlassian.confluence.test.rest.api.RestComponent;
import com.atlassian.migration.agent.entity.ScanStatus;

import it.rest.com.atlassian.migration.agent.model.ScanSummary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBaseScanRestComponent extends RestComponent {

    private static final Logger log = LoggerFactory.getLogger(UserBaseScanRestComponent.class);

    private static final String BASE_PATH = "/rest/migration/1.0/userbase/scan/";

    public UserBaseScanRestComponent(final ConfluenceRestSession client) {
        super(client);
    }

    public void submitScan() {
        log.info("Submit user base scan");

        getResourceProvider().newJsonResource(BASE_PATH).post();
    }

    public ScanSummary getSummary() {
        log.info("Submit user base scan");

        return getResourceProvider().newJsonResource(BASE_PATH + "summary").get(ScanSummary.class);
    }

    /**
     * Sleeps 100 ms between reads and gives up after 20 sleeps, so it waits about two seconds plus
     * request time before throwing IllegalStateException. An interrupt is rethrown wrapped in
     * RuntimeException.
     */
    public ScanSummary getFinishedSummary() {
        ScanSummary summary = getSummary();
        int ctr = 0;
        int maxTimes = 20;
        int sleepInMillis = 100;
        // The first summary is read before the loop, so a scan that has already finished returns
        // without any sleep.
        while (summary.status != ScanStatus.FINISHED) {
            try {
                Thread.sleep(sleepInMillis);
                if(++ctr >= maxTimes) {
                    throw new IllegalStateException("Waited too long for scan to finish");
                }
            } catch (InterruptedException ex) {
                throw new RuntimeException("Exception during fetching finished scan ", ex);
            }
            summary = getSummary();
        }
        return summary;
    }
}
