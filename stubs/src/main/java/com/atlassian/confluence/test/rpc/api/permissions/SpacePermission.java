// Stands in for the wiki server's test framework: a permission a user can hold in a space.
package com.atlassian.confluence.test.rpc.api.permissions;

/**
 * A permission in a space; REGULAR_PERMISSIONS are those of a regular member.
 */
public enum SpacePermission {
    VIEW,
    EDIT,
    COMMENT,
    ATTACH;

    public static final SpacePermission[] REGULAR_PERMISSIONS = {VIEW, EDIT, COMMENT, ATTACH};
}
