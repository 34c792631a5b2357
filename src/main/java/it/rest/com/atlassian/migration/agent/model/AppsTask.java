/*
 * Task subtype that holds the names of the apps to leave out.
 */
package it.rest.com.atlassian.migration.agent.model;

import java.util.Set;

public class AppsTask extends Task {
    public Set<String> excludedApps;
}
