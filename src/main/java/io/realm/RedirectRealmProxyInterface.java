/*
 * Declares get and set accessors for from and to strings plus a boxed Integer id, which can hold
 * null.
 */
package io.realm;

public interface RedirectRealmProxyInterface {
    public Integer realmGet$id();
    public String realmGet$from();
    public String realmGet$to();
    public void realmSet$id(Integer value);
    public void realmSet$from(String value);
    public void realmSet$to(String value);
}
