// Stands in for the migration plugin's content statistics and migration time estimates of spaces.
package standin.migration;

import com.atlassian.migration.agent.model.stats.AttachmentStats;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceNodeStats;

import java.util.Collection;
import java.util.LongSummaryStatistics;

import standin.Wiki;

/**
 * Counts and sizes of a set of content, and how long it takes to migrate: 0.1 s per page, blog
 * post, comment or attachment, plus the attachment bytes at 1 MiB per second, rounded up.
 */
public final class SpaceFigures {
    public static final String PAGE = "page";
    public static final String BLOG_POST = "blogpost";
    public static final String DRAFT = "draft";
    public static final String COMMENT = "comment";
    public static final String ATTACHMENT = "attachment";

    private static final long MILLIS_PER_ITEM = 100;
    private static final long BYTES_PER_SECOND = 1024 * 1024;

    private SpaceFigures() {
    }

    public static long count(Collection<Wiki.Content> contents, String type) {
        return contents.stream().filter(content -> type.equals(content.getType())).count();
    }

    public static AttachmentStats attachmentStats(Collection<Wiki.Content> contents) {
        LongSummaryStatistics sizes = contents.stream().filter(content -> ATTACHMENT.equals(content.getType()))
                .mapToLong(Wiki.Content::getSize).summaryStatistics();
        return sizes.getCount() == 0 ? AttachmentStats.ZERO
                : new AttachmentStats(sizes.getSum() / sizes.getCount(), sizes.getMin(), sizes.getMax(), sizes.getSum());
    }

    public static SpaceNodeStats stats(Collection<Wiki.Content> contents) {
        return new SpaceNodeStats(count(contents, PAGE), count(contents, BLOG_POST), count(contents, DRAFT),
                count(contents, ATTACHMENT), attachmentStats(contents));
    }

    public static long estimateSeconds(Collection<Wiki.Content> contents) {
        long items = count(contents, PAGE) + count(contents, BLOG_POST) + count(contents, COMMENT) + count(contents, ATTACHMENT);
        // in units of 1 / (1000 * BYTES_PER_SECOND) s, so the sum is exact before rounding up
        long numerator = items * MILLIS_PER_ITEM * BYTES_PER_SECOND + attachmentStats(contents).getTotalSize() * 1000;
        long denominator = 1000 * BYTES_PER_SECOND;
        return (numerator + denominator - 1) / denominator;
    }
}
