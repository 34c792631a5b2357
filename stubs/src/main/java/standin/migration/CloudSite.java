// Stands in for the migration plugin's linked cloud site.
package standin.migration;

import lombok.Getter;
import lombok.Setter;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A linked cloud site; its container token is kept but never shown.
 */
@Getter
@Setter
public class CloudSite {
    private String cloudId;
    private String cloudUrl;
    private String edition;
    @JsonIgnore
    private String containerToken;
}
