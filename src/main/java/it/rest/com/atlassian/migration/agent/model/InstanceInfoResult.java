/*
 * Public-field holder for an email, name and sen string.
 */
package it.rest.com.atlassian.migration.agent.model;

public class InstanceInfoResult {
    public String email;
    public String name;
    public String sen;
}
