// Stand-in for Realm: letter case handling of string queries.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
