/*
 * Maps a from string to a to string under an Integer id as a Realm object. The public getters and
 * setters call the realmGet$ and realmSet$ methods. On an unmanaged object those methods read and
 * write the fields directly, and a Realm proxy subclass can override them.
 */
package com.galletix.teachmeanatomy.realms;

import io.realm.RealmObject;
import io.realm.RedirectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Redirect extends RealmObject implements RedirectRealmProxyInterface {

    /**
     * Boxed Integer, so unlike an int it can be null; getId can then return null, and unboxing
     * that result into an int throws NullPointerException.
     */
    private Integer id;
    private String from;
    private String to;

    /**
     * Only a proxy subclass passes the instanceof check and gets its object context injected.
     */
    public Redirect() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return realmGet$id();
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        realmSet$id(id);
    }

    /**
     *
     * @return
     * The from
     */
    public String getFrom() {
        return realmGet$from();
    }

    /**
     *
     * @param from
     * The from
     */
    public void setFrom(String from) {
        realmSet$from(from);
    }

    /**
     *
     * @return
     * The to
     */
    public String getTo() {
        return realmGet$to();
    }

    /**
     *
     * @param to
     * The to
     */
    public void setTo(String to) {
        realmSet$to(to);
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$to() {
        return to;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$to(String to) {
        this.to = to;
    }

}
