/*
 * Declares matching get and set accessors for each field of a post record, and every setter takes
 * the same type its getter returns.
 */
package io.realm;

import com.galletix.teachmeanatomy.realms.Post;

public interface PostRealmProxyInterface {
    public int realmGet$postId();
    public String realmGet$title();
    public String realmGet$content();
    public String realmGet$image();
    public String realmGet$slug();
    /**
     * Branches is the only collection field: a RealmList of Post, so one post can hold references
     * to other posts, and its setter replaces the whole list.
     */
    public RealmList<Post> realmGet$branches();
    public int realmGet$sideMenu();
    public long realmGet$modified();
    public int realmGet$numOfChildren();
    public int realmGet$parent();
    public int realmGet$menuOrder();
    public String realmGet$adCategory();
    public void realmSet$postId(int value);
    public void realmSet$title(String value);
    public void realmSet$content(String value);
    public void realmSet$image(String value);
    public void realmSet$slug(String value);
    public void realmSet$branches(RealmList<Post> value);
    public void realmSet$sideMenu(int value);
    public void realmSet$modified(long value);
    public void realmSet$numOfChildren(int value);
    public void realmSet$parent(int value);
    public void realmSet$menuOrder(int value);
    public void realmSet$adCategory(String value);
}
