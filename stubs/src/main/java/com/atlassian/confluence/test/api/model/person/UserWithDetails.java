// Stands in for the wiki server's test framework: a user to create, with credentials and details.
package com.atlassian.confluence.test.api.model.person;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A user with password, full name and email; the key is the server's and may be null.
 */
@Getter
@AllArgsConstructor
public class UserWithDetails {
    private final String key;
    private final String username;
    private final String password;
    private final String fullName;
    private final String email;
}
