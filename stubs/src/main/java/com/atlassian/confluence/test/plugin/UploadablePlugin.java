// Stands in for the wiki server's test framework: a plugin jar ready to upload.
package com.atlassian.confluence.test.plugin;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A plugin jar, with the key it is installed under.
 */
@Getter
@RequiredArgsConstructor
public class UploadablePlugin {
    private final String key;
    private final String name;
    private final byte[] jar;
}
