// Stands in for the migration plugin's progress of a plan or task, as its REST API shows it.
package standin.migration;

import com.atlassian.migration.json.InstantDeserializer;
import com.atlassian.migration.json.InstantSerializer;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * How far a plan or task got; a new one is READY at 0 %.
 */
@Getter
@Setter
public class Progress {
    private int completionPercent;
    private Status status = Status.READY;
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

        public boolean isCompleted() {
            return this == FINISHED || this == STOPPED || this == FAILED;
        }
    }

    /**
     * Ends in the given state with the given message, keeping the percent.
     */
    public void complete(Status status, String message) {
        this.status = status;
        this.message = message;
        this.endTime = Instant.now();
    }
}
