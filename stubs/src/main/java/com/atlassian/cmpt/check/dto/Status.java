// Stands in for the migration plugin's API type: the outcome of one pre-migration check.
package com.atlassian.cmpt.check.dto;

/**
 * Outcome of a pre-migration check; RUNNING until the check is done.
 */
public enum Status {
    RUNNING,
    SUCCESS,
    WARNING,
    ERROR
}
