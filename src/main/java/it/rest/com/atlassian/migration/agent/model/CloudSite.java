package it.rest.com.atlassian.migration.agent.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A linked cloud site; two sites are equal when id, URL and edition are.
 */
@Getter
@Setter
@EqualsAndHashCode
public class CloudSite {
    /**
     * Every field counts in equals and hashCode; null equals only null.
     */
    private String cloudId;
    private String cloudUrl;
    private String edition;
}
