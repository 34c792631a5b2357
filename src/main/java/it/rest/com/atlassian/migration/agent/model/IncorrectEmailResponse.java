/*
 * Paged response listing users with flagged emails from one scan. Jackson builds it through the
 * annotated constructor, which derives the page count from the page size and total instead of
 * reading it from JSON.
 */
package it.rest.com.atlassian.migration.agent.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class IncorrectEmailResponse {
    private final String scanId;
    private final int page;
    private final int perPage;
    private final long pagesCount;
    private final long totalCount;
    private final List<IncorrectEmail> data;

    @JsonCreator
    public IncorrectEmailResponse(@JsonProperty("scanId") final String scanId,
                                  @JsonProperty("page") final int page,
                                  @JsonProperty("perPage") final int perPage,
                                  @JsonProperty("totalCount") final long totalCount,
                                  @JsonProperty("data") final List<IncorrectEmail> data) {
        this.scanId = scanId;
        this.page = page;
        this.perPage = perPage;
        // Computed before totalCount is stored, so it depends only on the arguments, not on field
        // order.
        this.pagesCount = calculatePagesCount(perPage, totalCount);
        this.totalCount = totalCount;
        this.data = data;
    }

    /**
     * Rounds up so a partial last page counts: 25 items at 10 per page gives 2.5, then 3. A count
     * of 0 gives 0. With a limit of 0 the double division yields infinity, which the cast turns
     * into Long.MAX_VALUE, or NaN when the count is also 0, which the cast turns into 0.
     */
    private long calculatePagesCount(final int limit, final long count) {
        return (long) Math.ceil((double) count / limit);
    }

    public String getScanId() {
        return scanId;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }

    public long getPagesCount() {
        return pagesCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public List<IncorrectEmail> getData() {
        return data;
    }
}
