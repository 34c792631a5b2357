// Stands in for the wiki server: its users, groups, spaces, content, plugins and settings, in memory.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The wiki's data. It starts with the admin user, the groups administrators and users, the demo
 * space, the migration plugin and the queue broker job paused. Callers hold the Wiki's lock.
 */
@Getter
public class Wiki {
    public static final String ADMIN = "admin";
    public static final String ANONYMOUS = "anonymous";
    public static final String QUEUE_BROKER_JOB = "DEFAULT/migration-plugin:queue-broker-job-id";
    public static final String MIGRATION_PLUGIN_KEY = "com.atlassian.migration.agent";
    private static final String ADMINISTRATORS = "administrators";
    private static final String USERS = "users";
    private static final String CORE_REST_MODULE = "api";
    private static final String DESCRIPTOR = "atlassian-plugin.xml";

    private final String baseUrl;
    private final Map<String, User> users = new TreeMap<>();
    private final Map<String, Set<String>> groups = new TreeMap<>();
    private final Map<String, Space> spaces = new HashMap<>();
    private final Map<Long, Content> contents = new TreeMap<>();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> properties = new HashMap<>();
    private final Set<String> darkFeatures = new HashSet<>();
    // "group/name" of each scheduled job to whether it is paused
    private final Map<String, Boolean> jobsPaused = new HashMap<>();
    @Setter
    private boolean webSudo = true;
    private long lastId;

    public Wiki(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        groups.put(ADMINISTRATORS, new TreeSet<>(Set.of(ADMIN)));
        groups.put(USERS, new TreeSet<>());
        addUser(new User(ADMIN, ADMIN, "Administrator", "admin@example.com"));
        plugins.put(MIGRATION_PLUGIN_KEY, new Plugin(MIGRATION_PLUGIN_KEY, "Migration Assistant", Set.of("migration"), Set.of()));
        jobsPaused.put(QUEUE_BROKER_JOB, true);
        loadDemoSpace();
    }

    private void loadDemoSpace() throws IOException {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DemoSpace demo;
        try (InputStream in = Wiki.class.getResourceAsStream("demo-space.json")) {
            demo = mapper.readValue(in, DemoSpace.class);
        }
        spaces.put(demo.space.getKey(), demo.space);
        lastId = demo.space.getId();
        for (Content content : demo.contents) {
            content.setSpaceKey(demo.space.getKey());
            content.setCreated(System.currentTimeMillis());
            contents.put(content.getId(), content);
            lastId = Math.max(lastId, content.getId());
        }
    }

    /**
     * Passwords are kept and compared as plain text, whereas a real wiki server stores only a hash
     * of each password.
     */
    public boolean authenticate(String username, String password) {
        User user = users.get(username);
        return user != null && user.getPassword().equals(password);
    }

    public boolean isAdmin(String username) {
        return groups.get(ADMINISTRATORS).contains(username);
    }

    public void addUser(User user) {
        users.put(user.getUsername(), user);
        groups.get(USERS).add(user.getUsername());
    }

    public void removeUser(String username) {
        users.remove(username);
        groups.values().forEach(members -> members.remove(username));
    }

    /**
     * Adds the space with a home page titled after it, by the given author.
     */
    public Space addSpace(Space space, String author) {
        space.setId(++lastId);
        spaces.put(space.getKey(), space);
        Content home = addContent(new Content(0, "page", space.getKey(), space.getName() + " Home", "", null, author, null, null, null, 0, 0));
        space.setHomePageId(home.getId());
        return space;
    }

    public void deleteSpace(String key) {
        spaces.remove(key);
        contents.values().removeIf(content -> key.equals(content.getSpaceKey()));
    }

    public Content addContent(Content content) {
        content.setId(++lastId);
        content.setCreated(System.currentTimeMillis());
        contents.put(content.getId(), content);
        return content;
    }

    public List<Content> contentsOf(String spaceKey) {
        return contents.values().stream().filter(content -> spaceKey.equals(content.getSpaceKey())).collect(Collectors.toList());
    }

    /**
     * Installs a plugin jar from what its descriptor declares: key, name, REST module paths and
     * macros.
     */
    public Plugin install(byte[] jar) throws IOException {
        // Only the descriptor's key, name, REST paths and macro names are recorded, and no class
        // in the jar is loaded or run, unlike a real plugin install, which starts the plugin's
        // modules.
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
            for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
                if (DESCRIPTOR.equals(entry.getName())) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    Set<String> restPaths = attributes(root, "rest", "path").stream()
                            .map(path -> path.replaceFirst("^/", "")).collect(Collectors.toSet());
                    Set<String> macros = attributes(root, "xhtml-macro", "name");
                    macros.addAll(attributes(root, "macro", "name"));
                    Plugin plugin = new Plugin(root.getAttribute("key"), root.getAttribute("name"), restPaths, macros);
                    plugins.put(plugin.getKey(), plugin);
                    return plugin;
                }
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable " + DESCRIPTOR, e);
        }
        throw new IOException("No " + DESCRIPTOR + " in the plugin jar");
    }

    private static Set<String> attributes(Element root, String tag, String attribute) {
        Set<String> values = new HashSet<>();
        NodeList elements = root.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            values.add(((Element) elements.item(i)).getAttribute(attribute));
        }
        return values;
    }

    /**
     * Whether a REST module path answers: the wiki's own always does, a plugin's only while it is
     * installed.
     */
    public boolean answers(String restModule) {
        return CORE_REST_MODULE.equals(restModule)
                || plugins.values().stream().anyMatch(plugin -> plugin.getRestPaths().contains(restModule));
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class User {
        private String username;
        private String password;
        private String fullName;
        private String email;
    }

    /**
     * A space; permissions map a user name, or ANONYMOUS, to what it may do.
     */
    @Data
    @NoArgsConstructor
    public static class Space {
        private long id;
        private String key;
        private String name;
        private long homePageId;
        private Map<String, List<String>> permissions = Collections.emptyMap();
    }

    /**
     * A page, blog post, draft, comment or attachment, by its type; created is in epoch
     * milliseconds. An attachment may keep only its size, then its bytes are zeros.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Content {
        private long id;
        private String type;
        private String spaceKey;
        private String title;
        private String body;
        private String representation;
        private String author;
        private Long parentId;
        private String contentType;
        private byte[] data;
        private long size;
        private long created;

        public byte[] bytes() {
            return data != null ? data : new byte[(int) size];
        }
    }

    @Data
    @AllArgsConstructor
    public static class Plugin {
        private String key;
        private String name;
        private Set<String> restPaths;
        private Set<String> macros;
    }

    private static class DemoSpace {
        public Space space;
        public List<Content> contents;
    }
}
