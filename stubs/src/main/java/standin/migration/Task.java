// Stands in for the migration plugin's plan task: a space, the users and groups, or the apps.
package standin.migration;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One task of a plan; type is "space" (with spaceKey), "users" or "apps" (with excludedApps).
 */
@Getter
@Setter
public class Task {
    public static final String SPACE = "space";
    public static final String USERS = "users";
    public static final String APPS = "apps";

    private String id;
    private String type;
    private String spaceKey;
    private Set<String> excludedApps;
    private Progress progress;
    @JsonIgnore
    private Plan plan;
    // set when the plan is stopped while this task runs; the runner halts it before its next call
    @JsonIgnore
    private boolean stopRequested;
}
