/*
 * Describes one post as a Realm object: text fields, numeric ids, a modification value and a list
 * of child posts of the same type. The public getters and setters never touch fields directly;
 * they call realmGet$ and realmSet$ methods. On an unmanaged object those methods read and write
 * the fields below, and a Realm proxy subclass can override them to use stored data. The tree
 * shape is held twice, as linked objects in branches and as plain integers in parent and
 * numOfChildren, and the class does not keep them in step, so callers set each one.
 */
package com.galletix.teachmeanatomy.realms;

import io.realm.PostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Post extends RealmObject implements PostRealmProxyInterface {

    private String slug;
    private String adCategory;
    /**
     * Plain int, so an id that was never set reads as 0 rather than null.
     */
    private int postId;
    private String image;
    private int sideMenu;
    private int menuOrder;
    /**
     * Kept as a long; its unit and starting point are whatever the caller of setModified passes.
     */
    private long modified;
    /**
     * The list's element type is Post itself, so each Post can hold child Post objects and build a
     * tree of any depth; on an unmanaged object it stays null until setBranches is called.
     */
    private RealmList<Post> branches;
    private String title;
    /**
     * Stores the parent as a number, not as a link to a Post object, so reaching the parent needs
     * a separate lookup.
     */
    private int parent;
    /**
     * Set independently of branches; getNumOfChildren returns this stored count, not
     * branches.size().
     */
    private int numOfChildren;
    private String content;

    /**
     * The instanceof test only succeeds for a Realm proxy subclass, which then has its object
     * context injected; an instance made with new Post() skips this and is unmanaged.
     */
    public Post() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     *
     * @return
     * The slug
     */
    public String getSlug() {
        return realmGet$slug();
    }

    /**
     *
     * @param slug
     * The slug
     */
    public void setSlug(String slug) {
        realmSet$slug(slug);
    }

    /**
     *
     * @return
     * The adCategory
     */
    public String getAdCategory() {
        return realmGet$adCategory();
    }

    /**
     *
     * @param adCategory
     * The adCategory
     */
    public void setAdCategory(String adCategory) {
        realmSet$adCategory(adCategory);
    }

    /**
     *
     * @return
     * The postId
     */
    public int getPostId() {
        return realmGet$postId();
    }

    /**
     *
     * @param postId
     * The postId
     */
    public void setPostId(int postId) {
        realmSet$postId(postId);
    }

    /**
     *
     * @return
     * The image
     */
    public String getImage() {
        return realmGet$image();
    }

    /**
     *
     * @param image
     * The image
     */
    public void setImage(String image) {
        realmSet$image(image);
    }

    /**
     * Int value, so an object never given one returns 0.
     */
    public int getSideMenu() {
        return realmGet$sideMenu();
    }

    public void setSideMenu(int sideMenu) {
        realmSet$sideMenu(sideMenu);
    }

    /**
     *
     * @return
     * The menuOrder
     */
    public int getMenuOrder() {
        return realmGet$menuOrder();
    }

    /**
     *
     * @param menuOrder
     * The menu_order
     */
    public void setMenuOrder(int menuOrder) {
        realmSet$menuOrder(menuOrder);
    }

    /**
     *
     * @return
     * The modified
     */
    public long getModified() {
        return realmGet$modified();
    }

    /**
     *
     * @param modified
     * The modified
     */
    public void setModified(long modified) {
        realmSet$modified(modified);
    }

    /**
     *
     * @return
     * The branches
     */
    public RealmList<Post> getBranches() {
        // On an unmanaged object this returns the list itself, not a copy, so changes made through
        // it alter this Post's branches.
        return realmGet$branches();
    }

    /**
     *
     * @param branches
     * The branches
     */
    public void setBranches(RealmList<Post> branches) {
        // Stores the given list reference as it is on an unmanaged object, so later changes the
        // caller makes to that list show through getBranches.
        realmSet$branches(branches);
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return realmGet$title();
    }

    /**
     *
     * @param title
     * The title
     */
    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     *
     * @return
     * The parent
     */
    public int getParent() {
        return realmGet$parent();
    }

    /**
     *
     * @param parent
     * The parent
     */
    public void setParent(int parent) {
        realmSet$parent(parent);
    }

    /**
     *
     * @return
     * The numOfChildren
     */
    public int getNumOfChildren() {
        return realmGet$numOfChildren();
    }

    /**
     *
     * @param numOfChildren
     * The numOfChildren
     */
    public void setNumOfChildren(int numOfChildren) {
        realmSet$numOfChildren(numOfChildren);
    }

    /**
     *
     * @return
     * The content
     */
    public String getContent() {
        return realmGet$content();
    }

    /**
     *
     * @param content
     * The content
     */
    public void setContent(String content) {
        realmSet$content(content);
    }

    /**
     * Unmanaged-object accessors: each realmGet$ returns its field and each realmSet$ assigns it,
     * and every public getter and setter above goes through them.
     */
    @Override
    public String realmGet$adCategory() {
        return adCategory;
    }

    @Override
    public RealmList<Post> realmGet$branches() {
        return branches;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public int realmGet$menuOrder() {
        return menuOrder;
    }

    @Override
    public long realmGet$modified() {
        return modified;
    }

    @Override
    public int realmGet$numOfChildren() {
        return numOfChildren;
    }

    @Override
    public int realmGet$parent() {
        return parent;
    }

    @Override
    public int realmGet$postId() {
        return postId;
    }

    @Override
    public int realmGet$sideMenu() {
        return sideMenu;
    }

    @Override
    public String realmGet$slug() {
        return slug;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$adCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    @Override
    public void realmSet$branches(RealmList<Post> branches) {
        this.branches = branches;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$menuOrder(int menuOrder) {
        this.menuOrder = menuOrder;
    }

    @Override
    public void realmSet$modified(long modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$numOfChildren(int numOfChildren) {
        this.numOfChildren = numOfChildren;
    }

    @Override
    public void realmSet$parent(int parent) {
        this.parent = parent;
    }

    @Override
    public void realmSet$postId(int postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$sideMenu(int sideMenu) {
        this.sideMenu = sideMenu;
    }

    @Override
    public void realmSet$slug(String slug) {
        this.slug = slug;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

}
