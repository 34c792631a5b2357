// Stands in for the migration plugin's API type: one pre-migration check and its status.
package com.atlassian.cmpt.check.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One check of an execution, by its type name.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CheckResultDto {
    private String checkType;
    private Status status;
}
