// Stands in for the migration plugin's rules for invalid and shared user emails.
package standin.migration;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.Wiki;

/**
 * An email is invalid when it is empty or not local@domain with a dot in the domain; it is shared
 * when, ignoring case, it belongs to more than one user.
 */
public final class Emails {
    private static final Pattern VALID = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private Emails() {
    }

    public static List<Wiki.User> invalid(Collection<Wiki.User> users) {
        return users.stream().filter(user -> user.getEmail() == null || !VALID.matcher(user.getEmail()).matches())
                .collect(Collectors.toList());
    }

    public static List<Wiki.User> shared(Collection<Wiki.User> users) {
        Map<String, Long> owners = users.stream().filter(user -> user.getEmail() != null)
                .collect(Collectors.groupingBy(Emails::lowerCaseEmail, Collectors.counting()));
        return users.stream().filter(user -> user.getEmail() != null && owners.get(lowerCaseEmail(user)) > 1)
                .collect(Collectors.toList());
    }

    private static String lowerCaseEmail(Wiki.User user) {
        return user.getEmail().toLowerCase(Locale.ROOT);
    }
}
