// Stands in for the migration plugin's stored data: cloud sites, plans, checks, scans, configs, assessments.
package standin.migration;

import com.atlassian.cmpt.check.dto.ChecksResultDto;
import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;
import com.atlassian.migration.agent.service.portfolioanalyzer.service.RelationsAnalyzerRunner;
import com.atlassian.migration.agent.testsupport.appassessment.AppAssessmentInfoDTO;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;
import lombok.Setter;

import standin.Wiki;

/**
 * Everything the migration plugin stores, in memory; reset() clears it, leaving the wiki's own
 * data alone. Callers hold the Wiki's lock.
 */
@Getter
@Setter
public class MigrationState {
    public static final String REST = "rest/migration/{version: 1\\.0|latest}/";

    private final Wiki wiki;
    // runs checks, scans and relations analyses one at a time
    private final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "migration-background");
        thread.setDaemon(true);
        return thread;
    });
    private final RelationsAnalyzerRunner relationsAnalyzer;
    // by cloud URL
    private final Map<String, CloudSite> cloudSites = new LinkedHashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    // tasks of started plans, for the queue broker job
    private final Deque<Task> queue = new ArrayDeque<>();
    private final Map<String, ChecksResultDto> checks = new HashMap<>();
    private final Map<String, Scan> scans = new HashMap<>();
    private Scan latestScan;
    private InvalidEmailsConfigDto invalidEmailsConfig;
    private DuplicateEmailsConfigDto duplicatedEmailsConfig;
    private final Map<String, AppAssessmentInfoDTO> assessments = new TreeMap<>();
    private final Map<String, String> consents = new TreeMap<>();

    public MigrationState(Wiki wiki) {
        this.wiki = wiki;
        this.relationsAnalyzer = new RelationsAnalyzerRunner(wiki, background);
    }

    public void reset() {
        cloudSites.clear();
        nonces.clear();
        plans.clear();
        queue.clear();
        checks.clear();
        scans.clear();
        latestScan = null;
        invalidEmailsConfig = null;
        duplicatedEmailsConfig = null;
        assessments.clear();
        consents.clear();
        relationsAnalyzer.reset();
    }

    /**
     * A scan of the users' emails; the lists are sorted by user name and set when it finishes.
     */
    @Getter
    @Setter
    public static class Scan {
        private final String scanId;
        private final Instant startedAt = Instant.now();
        private Instant finishedAt;
        private List<Wiki.User> invalidUsers;
        private List<Wiki.User> duplicatedUsers;

        public Scan(String scanId) {
            this.scanId = scanId;
        }
    }
}
