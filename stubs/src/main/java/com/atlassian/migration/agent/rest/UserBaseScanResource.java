// Stands in for the migration plugin's REST resource of user base scans.
package com.atlassian.migration.agent.rest;

import com.atlassian.migration.agent.entity.ScanStatus;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import standin.StandIn;
import standin.Wiki;
import standin.migration.Emails;
import standin.migration.MigrationState;

/**
 * Scans all users for invalid and shared emails in the background, and sums up the latest scan
 * with the current email configs.
 */
@Path(MigrationState.REST + "userbase/scan")
@Produces(MediaType.APPLICATION_JSON)
public class UserBaseScanResource {
    private final MigrationState state;

    public UserBaseScanResource(MigrationState state) {
        this.state = state;
    }

    @POST
    public void scan() {
        MigrationState.Scan scan = new MigrationState.Scan(UUID.randomUUID().toString());
        state.getScans().put(scan.getScanId(), scan);
        state.setLatestScan(scan);
        Wiki wiki = state.getWiki();
        state.getBackground().submit(() -> {
            synchronized (wiki) {
                scan.setInvalidUsers(Emails.invalid(wiki.getUsers().values()));
                scan.setDuplicatedUsers(Emails.shared(wiki.getUsers().values()));
                scan.setFinishedAt(Instant.now());
            }
        });
    }

    @GET
    @Path("summary")
    public Map<String, Object> summary() {
        MigrationState.Scan scan = StandIn.found(state.getLatestScan());
        boolean finished = scan.getFinishedAt() != null;
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("scanId", scan.getScanId());
        summary.put("status", finished ? ScanStatus.FINISHED : ScanStatus.RUNNING);
        summary.put("startedAt", scan.getStartedAt().toEpochMilli());
        summary.put("finishedAt", finished ? scan.getFinishedAt().toEpochMilli() : null);
        summary.put("invalidUsersCount", finished ? (long) scan.getInvalidUsers().size() : null);
        summary.put("duplicatedUsersCount", finished ? (long) scan.getDuplicatedUsers().size() : null);
        summary.put("invalidEmailsConfig", state.getInvalidEmailsConfig());
        summary.put("duplicatedEmailsConfig", state.getDuplicatedEmailsConfig());
        return summary;
    }
}
