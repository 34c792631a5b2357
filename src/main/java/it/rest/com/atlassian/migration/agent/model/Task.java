package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * One task of a plan; the JSON property "type" names the kind of task.
 */
@Getter
@Setter
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // Each name is the value of "type" in the JSON. A new subtype needs an entry here, or
        // reading its JSON fails.
        @JsonSubTypes.Type(value = SpaceTask.class, name = "space"),
        @JsonSubTypes.Type(value = MigrateUsersTask.class, name = "users"),
        @JsonSubTypes.Type(value = AppsTask.class, name = "apps")
})
public abstract class Task {
    private Progress progress;
}
