// Stands in for the migration plugin's relations analysis: which spaces refer to which spaces and issue projects.
package com.atlassian.migration.agent.service.portfolioanalyzer.service;

import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceNode;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceRelations;
import com.atlassian.migration.agent.service.portfolioanalyzer.model.SpaceRelationsGraph;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import org.codehaus.jackson.map.ObjectMapper;

import standin.Wiki;
import standin.migration.SpaceFigures;

/**
 * Analyses, in the background, the current body of every page and blog post: each jira macro
 * counts for its space and the issue project (serverId:project), each link to content of another
 * space for its space and that space (baseUrl:key), and each link to no content as an unresolved
 * link. The graph is written to a file whose path the COMPLETED message names.
 */
@Getter
public class RelationsAnalyzerRunner {
    private static final Pattern JIRA_MACRO = Pattern.compile("<ac:structured-macro ac:name=\"jira\">(.*?)</ac:structured-macro>", Pattern.DOTALL);
    private static final Pattern LINKED_CONTENT = Pattern.compile("data-linked-resource-id=\"(\\d+)\"");

    public enum Status {
        NOT_STARTED,
        RUNNING,
        COMPLETED,
        FAILED
    }

    private final Wiki wiki;
    private final ExecutorService background;
    private Status status = Status.NOT_STARTED;
    private String message;

    public RelationsAnalyzerRunner(Wiki wiki, ExecutorService background) {
        this.wiki = wiki;
        this.background = background;
    }

    /**
     * Starts an analysis; the caller holds the Wiki's lock.
     */
    public void start() {
        status = Status.RUNNING;
        message = null;
        background.submit(this::analyse);
    }

    public void reset() {
        status = Status.NOT_STARTED;
        message = null;
    }

    private void analyse() {
        SpaceRelationsGraph graph;
        synchronized (wiki) {
            graph = buildGraph();
        }
        Status result;
        String resultMessage;
        try {
            File file = File.createTempFile("space-relations", ".json");
            new ObjectMapper().writeValue(file, graph);
            result = Status.COMPLETED;
            resultMessage = "Relations analysis completed (path=" + file.getAbsolutePath() + ")";
        } catch (IOException e) {
            result = Status.FAILED;
            resultMessage = "Relations analysis failed: " + e.getMessage();
        }
        synchronized (wiki) {
            status = result;
            message = resultMessage;
        }
    }

    private SpaceRelationsGraph buildGraph() {
        // source space key to target to count
        Map<String, Map<String, Long>> counts = new LinkedHashMap<>();
        Map<String, Long> unresolvedLinks = new LinkedHashMap<>();
        Set<String> localSpaces = new HashSet<>();
        for (Wiki.Content content : wiki.getContents().values()) {
            boolean pageOrBlogPost = SpaceFigures.PAGE.equals(content.getType()) || SpaceFigures.BLOG_POST.equals(content.getType());
            if (!pageOrBlogPost || content.getBody() == null) {
                continue;
            }
            String source = content.getSpaceKey();
            Map<String, Long> targets = counts.computeIfAbsent(source, key -> new LinkedHashMap<>());
            Matcher macro = JIRA_MACRO.matcher(content.getBody());
            while (macro.find()) {
                String issueKey = parameter(macro.group(1), "key");
                int dash = issueKey.lastIndexOf('-');
                targets.merge(parameter(macro.group(1), "serverId") + ":" + (dash < 0 ? issueKey : issueKey.substring(0, dash)), 1L, Long::sum);
            }
            Matcher link = LINKED_CONTENT.matcher(content.getBody());
            while (link.find()) {
                Wiki.Content linked = wiki.getContents().get(Long.parseLong(link.group(1)));
                if (linked == null) {
                    unresolvedLinks.merge(source, 1L, Long::sum);
                } else if (!source.equals(linked.getSpaceKey())) {
                    targets.merge(wiki.getBaseUrl() + ":" + linked.getSpaceKey(), 1L, Long::sum);
                    localSpaces.add(linked.getSpaceKey());
                }
            }
        }

        List<SpaceRelations> relations = new ArrayList<>();
        counts.forEach((source, targets) -> targets.forEach((target, count) -> relations.add(new SpaceRelations(source, target, count))));
        relations.forEach(relation -> localSpaces.add(relation.getSource()));
        Set<SpaceNode> nodes = new HashSet<>();
        for (String key : localSpaces) {
            List<Wiki.Content> contents = wiki.contentsOf(key);
            long contentCount = SpaceFigures.count(contents, SpaceFigures.PAGE) + SpaceFigures.count(contents, SpaceFigures.BLOG_POST)
                    + SpaceFigures.count(contents, SpaceFigures.COMMENT);
            SpaceNode node = new SpaceNode(key, wiki.getBaseUrl(), contentCount, SpaceFigures.stats(contents), key.startsWith("~"),
                    unresolvedLinks.getOrDefault(key, 0L));
            node.setLastModified(contents.stream().mapToLong(Wiki.Content::getCreated).max().orElse(0));
            nodes.add(node);
        }
        return new SpaceRelationsGraph(nodes, relations);
    }

    private static String parameter(String macroBody, String name) {
        Matcher parameter = Pattern.compile("<ac:parameter ac:name=\"" + name + "\">(.*?)</ac:parameter>", Pattern.DOTALL).matcher(macroBody);
        return parameter.find() ? parameter.group(1) : "";
    }
}
