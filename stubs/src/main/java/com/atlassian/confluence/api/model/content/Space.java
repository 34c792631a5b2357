// Stands in for the wiki server's REST model: a space.
package com.atlassian.confluence.api.model.content;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A space, by key and name.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Space {
    private String key;
    private String name;
}
