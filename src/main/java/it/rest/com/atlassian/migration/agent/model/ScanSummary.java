/*
 * Public-field result of an email scan: status, start and finish instants, user counts, scan id
 * and the settings for duplicated and invalid emails. Both Instant fields use the custom Jackson
 * converters.
 */
package it.rest.com.atlassian.migration.agent.model;

import com.atlassian.migration.agent.dto.DuplicateEmailsConfigDto;
import com.atlassian.migration.agent.dto.InvalidEmailsConfigDto;
import com.atlassian.migration.agent.entity.ScanStatus;
import com.atlassian.migration.json.InstantDeserializer;
import com.atlassian.migration.json.InstantSerializer;

import java.time.Instant;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ScanSummary {
    public ScanStatus status;

    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    public Instant startedAt;

    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    public Instant finishedAt;

    /**
     * Boxed Long so a count absent from the JSON stays null instead of becoming zero.
     */
    public Long invalidUsersCount;
    public Long duplicatedUsersCount;
    public String scanId;
    public DuplicateEmailsConfigDto duplicatedEmailsConfig;
    public InvalidEmailsConfigDto invalidEmailsConfig;
}
