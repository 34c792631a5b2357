/*
 * Public-field record describing one user whose email is flagged, with the migration action
 * chosen.
 */
package it.rest.com.atlassian.migration.agent.model;

import com.atlassian.migration.agent.service.email.ActionOnMigration;

public class IncorrectEmail {
    public String currentEmail;
    public String userName;
    public ActionOnMigration actionOnMigration;
    public String directoryName;
    public Long lastAuthenticated;
}
