/*
 * Task subtype with no fields of its own, marking a user migration.
 */
package it.rest.com.atlassian.migration.agent.model;

public class MigrateUsersTask extends Task {}
