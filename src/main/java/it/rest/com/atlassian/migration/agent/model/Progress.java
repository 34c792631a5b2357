/*
 * Progress of a plan or task: percent done, status, start and end times and a message. Instants go
 * through custom Jackson converters, and the nested status enum tells finished states from ongoing
 * ones.
 */
package it.rest.com.atlassian.migration.agent.model;

import com.atlassian.migration.json.InstantDeserializer;
import com.atlassian.migration.json.InstantSerializer;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Getter
@Setter
public class Progress {
    private int completionPercent;
    private Status status;

    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    private Instant startTime;
    @JsonSerialize(using = InstantSerializer.class)
    @JsonDeserialize(using = InstantDeserializer.class)
    private Instant endTime;
    private String message;

    public enum Status {
        READY,
        RUNNING,
        STOPPING,
        FINISHED,
        STOPPED,
        FAILED;

        /**
         * True for FINISHED, STOPPED and FAILED; READY, RUNNING and STOPPING return false, since
         * stopping has not ended yet.
         */
        public boolean isCompleted() {
            return this == FINISHED || this == STOPPED || this == FAILED;
        }
    }
}
