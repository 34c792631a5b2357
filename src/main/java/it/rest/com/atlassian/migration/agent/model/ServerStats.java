/*
 * Carries server statistics as a mutable bean that Jackson 1 reads and writes through the
 * Lombok-generated getters and setters. The three durations go through the named serializer and
 * deserializer pair, while the nested stats, the content summary and the long field use Jackson's
 * default mapping.
 */
package it.rest.com.atlassian.migration.agent.model;

import com.atlassian.migration.json.DurationDeserializer;
import com.atlassian.migration.json.DurationSerializer;

import java.time.Duration;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Server statistics with migration time estimates; durations use custom Jackson serializers.
 */
@Getter
@Setter
public class ServerStats {
    @JsonSerialize(using = DurationSerializer.class)
    @JsonDeserialize(using = DurationDeserializer.class)
    private Duration totalSpaceMigrationTime;
    @JsonSerialize(using = DurationSerializer.class)
    @JsonDeserialize(using = DurationDeserializer.class)
    private Duration totalUserGroupMigrationTime;
    @JsonSerialize(using = DurationSerializer.class)
    @JsonDeserialize(using = DurationDeserializer.class)
    private Duration baseMigrationTime;
    private InstanceStats instanceStats;
    private ContentSummary contentSummary;
    /**
     * A primitive long, so it reads as zero rather than null when the JSON leaves it out.
     */
    private long bandwidthKBS;
}
