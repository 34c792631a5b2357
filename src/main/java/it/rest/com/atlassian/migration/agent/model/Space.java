package it.rest.com.atlassian.migration.agent.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A space found by the space catalog search, with its migration estimate and the progress of its
 * latest migration to the searched cloud site.
 */
@Getter
@Setter
public class Space {
    private String key;
    private String name;
    /**
     * Whole seconds only; a fractional estimate does not fit this long.
     */
    private long migrationEstimateSeconds;
    private Progress progress;
}
