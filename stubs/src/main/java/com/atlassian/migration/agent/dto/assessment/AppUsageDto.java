// Stands in for the migration plugin's API type: how much an installed app is used.
package com.atlassian.migration.agent.dto.assessment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Usage of an installed app: pages and users are -1 when it has no macro to count.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AppUsageDto {
    private String key;
    private boolean hasMacros;
    private int pages;
    private int users;
    private AppUsageStatus status;
}
