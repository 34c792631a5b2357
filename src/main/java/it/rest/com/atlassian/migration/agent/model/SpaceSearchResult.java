package it.rest.com.atlassian.migration.agent.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of space catalog search results; total counts every match.
 */
@Getter
@Setter
public class SpaceSearchResult {
    private int startIndex;
    private int pageSize;
    /**
     * This can exceed the size of spaces, since it also counts matches beyond this page.
     */
    private long total;
    private List<Space> spaces;
}
