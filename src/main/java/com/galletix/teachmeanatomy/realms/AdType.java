/*
 * Holds a code and name pair as a Realm object. Each public getter and setter calls the matching
 * realmGet$ or realmSet$ method rather than the field. A Realm proxy subclass that overrides those
 * methods therefore sends reads and writes to stored data, while an unmanaged instance uses the
 * plain fields.
 */
package com.galletix.teachmeanatomy.realms;

import io.realm.AdTypeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class AdType extends RealmObject implements AdTypeRealmProxyInterface {

    private String code;
    private String name;

    /**
     * Only a proxy subclass passes the instanceof check, so a plain new AdType() skips context
     * injection and stays unmanaged.
     */
    public AdType() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        realmSet$name(name);
    }

    public String getCode() {
        return realmGet$code();
    }

    /**
     *
     * @param code
     * The code
     */
    public void setCode(String code) {
        realmSet$code(code);
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}
