/*
 * Task subtype that names one space by key.
 */
package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SpaceTask extends Task {
    private String spaceKey;
}
