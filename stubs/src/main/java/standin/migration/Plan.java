// Stands in for the migration plugin's migration plan, as its REST API shows it.
package standin.migration;

import com.atlassian.migration.json.InstantDeserializer;
import com.atlassian.migration.json.InstantSerializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A plan: a cloud site and the tasks to migrate to it. Its percent is the mean of its tasks'; a
 * running plan ends FINISHED when all its tasks are, or FAILED with the first failure's message
 * when one failed; a stopping plan is STOPPED once no task runs.
 */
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
    private List<Task> tasks = new ArrayList<>();
    private Progress progress;
    private List<String> preflightChecksToOverride;

    /**
     * Makes the plan and each task new: READY at 0 %, each task with a new id.
     */
    public void resetProgress() {
        progress = new Progress();
        for (Task task : tasks) {
            task.setId(UUID.randomUUID().toString());
            task.setProgress(new Progress());
            task.setPlan(this);
        }
    }

    /**
     * Recomputes the percent, and the plan's state that follows from its tasks' states.
     */
    public void refresh() {
        progress.setCompletionPercent((int) tasks.stream().mapToInt(task -> task.getProgress().getCompletionPercent()).average().orElse(0));
        if (progress.getStatus() == Progress.Status.STOPPING && tasks.stream().noneMatch(task -> status(task) == Progress.Status.RUNNING)) {
            progress.complete(Progress.Status.STOPPED, null);
        } else if (progress.getStatus() == Progress.Status.RUNNING && tasks.stream().allMatch(task -> status(task).isCompleted())) {
            Optional<Task> failed = tasks.stream().filter(task -> status(task) == Progress.Status.FAILED).findFirst();
            progress.complete(failed.isPresent() ? Progress.Status.FAILED : Progress.Status.FINISHED,
                    failed.map(task -> task.getProgress().getMessage()).orElse(null));
        }
    }

    private static Progress.Status status(Task task) {
        return task.getProgress().getStatus();
    }
}
