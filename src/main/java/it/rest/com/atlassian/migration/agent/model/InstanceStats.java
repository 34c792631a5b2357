/*
 * Getter and setter holder for version, build and user, group and space counts.
 */
package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class InstanceStats {
    private String version;
    private String buildNumber;
    private int numberOfUsers;
    private int numberOfGroups;
    private int numberOfSpaces;
}
