// Stands in for the wiki server's test framework: builds a plugin jar from classpath resources and classes.
package com.atlassian.confluence.test.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Builds a plugin jar from classpath resources and the .class files of classes.
 */
public class UploadablePluginBuilder {
    private final String key;
    private final String name;
    // entry name in the jar to classpath resource name
    private final Map<String, String> entries = new LinkedHashMap<>();

    public UploadablePluginBuilder(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public UploadablePluginBuilder addClasspathResource(String nameInJar, String resource) {
        entries.put(nameInJar, resource);
        return this;
    }

    public UploadablePluginBuilder addJavaClass(Class<?> javaClass) {
        String classFile = javaClass.getName().replace('.', '/') + ".class";
        entries.put(classFile, classFile);
        return this;
    }

    /**
     * Fails with an IOException when a resource is not on the classpath.
     */
    public UploadablePlugin buildUploadablePlugin() throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                try (InputStream in = getClass().getClassLoader().getResourceAsStream(entry.getValue())) {
                    if (in == null) {
                        throw new IOException("No classpath resource " + entry.getValue());
                    }
                    out.putNextEntry(new ZipEntry(entry.getKey()));
                    in.transferTo(out);
                }
            }
        }
        return new UploadablePlugin(key, name, jar.toByteArray());
    }
}
