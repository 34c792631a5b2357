// Stands in for the migration plugin's API type: the checks of one execution.
package com.atlassian.cmpt.check.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Every check of one execution, as the status endpoint answers it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ChecksResultDto {
    private List<CheckResultDto> checks;
}
