/*
 * Mutable migration plan model with Lombok accessors and Jackson mapping. Its two Instant fields
 * go through custom serializer and deserializer classes. Helper methods fill it from test
 * fixtures: addSpace and addUsers append tasks to the list and setSite copies the site out of a
 * fixture.
 */
package it.rest.com.atlassian.migration.agent.model;

import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.migration.agent.entity.MigrationTag;
import com.atlassian.migration.agent.entity.PlanActiveStatus;
import com.atlassian.migration.json.InstantDeserializer;
import com.atlassian.migration.json.InstantSerializer;

import it.rest.com.atlassian.migration.agent.fixture.CloudSiteFixture;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Getter
@Setter
public class Plan {

    private String id;
    private String name;
    private String checkExecutionId;
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    private Instant createdTime;
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    private Instant lastUpdate;
    private CloudSite cloudSite;
    /**
     * Initialised to an empty list so addSpace and addUsers can append straight away without a
     * null check.
     */
    private List<Task> tasks = new ArrayList<>();
    private Progress progress;
    /**
     * Also starts empty, so a plan built in code carries an empty list of check identifiers rather
     * than null.
     */
    private List<String> preflightChecksToOverride = new ArrayList<>();
    private PlanActiveStatus activeStatus;
    private MigrationTag migrationTag;

    /**
     * Reads the key from the fixture's space, so the fixture must be able to supply that space
     * when this runs.
     */
    public void addSpace(SpaceFixture spaceFixture) {
        SpaceTask spaceTask = new SpaceTask();
        spaceTask.setSpaceKey(spaceFixture.get().getKey());
        tasks.add(spaceTask);
    }

    public void addUsers() {
        tasks.add(new MigrateUsersTask());
    }

    /**
     * Stores the object the fixture returns, alongside the Lombok setter that takes a CloudSite
     * directly.
     */
    public void setSite(CloudSiteFixture cloudSiteFixture) {
        this.cloudSite = cloudSiteFixture.get();
    }
}
