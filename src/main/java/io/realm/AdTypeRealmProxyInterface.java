/*
 * Declares paired get and set accessors for code and name strings.
 */
package io.realm;

public interface AdTypeRealmProxyInterface {
    public String realmGet$code();
    public String realmGet$name();
    public void realmSet$code(String value);
    public void realmSet$name(String value);
}
