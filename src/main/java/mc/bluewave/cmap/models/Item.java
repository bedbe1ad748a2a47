/*
 * A catalog entry with a caption, description, icons, URL suffix and query string, order, offline
 * and source flags, click listeners, nested sub-items and a lazily created list of tag rules.
 * Rules are looked up by action name; getVisibilityTagList reads the tags of the rule whose action
 * is "visibility". clone is shallow, so a copy shares its sub-item list, rule list and listeners
 * with the source.
 */
package mc.bluewave.cmap.models;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class Item implements Cloneable {

    /**
     * ParentURLSuffix, ItemVersion and URLQueryString default to "", while ItemCaption and
     * ItemDesc are null until set.
     */
    private String ItemCaption, ParentURLSuffix = "", ItemDesc, ItemVersion = "";
    private String ItemType, ItemLargeIcon, URLSuffix, URLQueryString = "";
    private ArrayList<TagRule> rules;
    private int ItemOrder = 0, Menu_Icon;
    private String Base64_ItemIcon = "";
    private boolean isHomeItem = false, isFromUser = false, isFromSearch = false, isHeaderVisible = true;
    private boolean isOffLine = false, isOffLineDeferred = false, isOffLineResourceOnly = false, isOffLineLastCached = false;
    /**
     * Starts as an empty list, so getSubItems is non-null unless setSubItems(null) is called.
     */
    private ArrayList<Item> subItems = new ArrayList<Item>();
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    public Item() {
    }

    /**
     * Sets only the caption; every other field keeps its default.
     */
    public Item(String titre) {
        ItemCaption = titre;
    }

    public Item(String titre, int icon, String desc, View.OnClickListener listner) {
        setItemCaption(titre);
        setItemDesc(desc);
        setMenu_Icon(icon);
        setOnClickListener(listner);
    }

    public Item(String titre, String icon) {
        setItemCaption(titre);
        setItemLargeIcon(icon);
    }

    /**
     * Object.clone copies field references, so the copy and the source share subItems, rules and
     * listeners; implementing Cloneable keeps super.clone from throwing.
     */
    @Override
    public Item clone() throws CloneNotSupportedException {
        return (Item) super.clone();
    }

    public ArrayList<Item> getSubItems() {
        return subItems;
    }

    /**
     * Throws IndexOutOfBoundsException when i is outside 0..size-1.
     */
    public Item getSubItem(int i) {
        return getSubItems().get(i);
    }

    public void setItemCaption(String itemCaption) {
        this.ItemCaption = itemCaption;
    }

    public String getItemCaption() {
        return ItemCaption;
    }

    public void setItemDesc(String itemDesc) {
        this.ItemDesc = itemDesc;
    }

    public String getItemDesc() {
        return ItemDesc;
    }

    public String getParentURLSuffix() {
        return ParentURLSuffix;
    }

    public void setParentURLSuffix(String parentURLSuffix) {
        this.ParentURLSuffix = parentURLSuffix;
    }

    public void setURLSuffix(String uRLSuffix) {
        URLSuffix = uRLSuffix;
    }

    public String getURLSuffix() {
        return URLSuffix;
    }

    public void setHomeItem(boolean isHome) {
        isHomeItem = isHome;
    }

    public boolean isHomeItem() {
        return isHomeItem;
    }

    public void setItemOrder(int itemOrder) {
        ItemOrder = itemOrder;
    }

    public int getItemOrder() {
        return ItemOrder;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setURLQueryString(String qr) {
        URLQueryString = qr;
    }

    public String getURLQueryString() {
        return URLQueryString;
    }

    public View.OnClickListener getListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return this.onLongClickListener;
    }

    /**
     * Replaces the list reference instead of copying the elements.
     */
    public void setSubItems(ArrayList<Item> subItems) {
        this.subItems = subItems;
    }

    public void setItemLargeIcon(String itemLargeIcon) {
        ItemLargeIcon = itemLargeIcon;
    }

    public String getItemLargeIcon() {
        return ItemLargeIcon;
    }

    public void setMenu_Icon(int menu_Icon) {
        Menu_Icon = menu_Icon;
    }

    public int getMenu_Icon() {
        return Menu_Icon;
    }

    public void setHeaderVisible(boolean isHeaderVisible) {
        this.isHeaderVisible = isHeaderVisible;
    }

    public boolean isHeaderVisible() {
        return isHeaderVisible;
    }

    public void setBase64_ItemIcon(String base64_ItemIcon) {
        Base64_ItemIcon = base64_ItemIcon;
    }

    public String getBase64_ItemIcon() {
        return Base64_ItemIcon;
    }

    public void setOffLine(boolean isOffLine) {
        this.isOffLine = isOffLine;
    }

    public boolean isOffLine() {
        return isOffLine;
    }

    public void setOffLineDeferred(boolean isOffLineDeferred) {
        this.isOffLineDeferred = isOffLineDeferred;
    }

    public boolean isOffLineDeferred() {
        return isOffLineDeferred;
    }

    public void setOffLineResourceOnly(boolean isOffLineResourceOnly) {
        this.isOffLineResourceOnly = isOffLineResourceOnly;
    }

    public boolean isOffLineResourceOnly() {
        return isOffLineResourceOnly;
    }

    public void setOffLineLastCached(boolean isOffLineLastCached) {
        this.isOffLineLastCached = isOffLineLastCached;
    }

    public boolean isOffLineLastCached() {
        return isOffLineLastCached;
    }

    public void setItemVersion(String itemVersion) {
        ItemVersion = itemVersion;
    }

    public String getItemVersion() {
        return ItemVersion;
    }

    public boolean isFromUser() {
        return isFromUser;
    }

    public void setFromUser(boolean isFromUser) {
        this.isFromUser = isFromUser;
    }

    public boolean isFromSearch() {
        return isFromSearch;
    }

    public void setFromSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }

    /**
     * Adds a tag rule, creating the rule list on first use; null rules are ignored.
     *
     * @param rule the rule to add
     */
    public void _AddTagRule(TagRule rule) {
        if (rule != null) {
            if (this.rules == null) {
                this.rules = new ArrayList<TagRule>();
            }
            // Duplicates are kept; getRuleByAction returns the first rule with a matching action.
            this.rules.add(rule);
        }
    }

    /**
     * Scans the rules in insertion order and returns the first whose action matches, ignoring
     * case; it returns null when no rule has been added or none matches. With rules "Visibility"
     * then "visibility", a lookup for "VISIBILITY" returns the first.
     */
    public TagRule getRuleByAction(String action) {
        TagRule rule = null;
        if (rules != null) {
            Iterator<TagRule> iterator = rules.iterator();
            while (iterator.hasNext()) {
                rule = iterator.next();
                // Each rule's action() must be non-null; a null action argument simply never
                // matches.
                if (rule.action().equalsIgnoreCase(action)) {
                    return rule;
                }
            }
        }
        // Returns null, not the last rule visited, when the scan finds no match.
        return null;
    }

    /**
     * Replaces the whole rule list and may set it to null; a later _AddTagRule then starts a new
     * list.
     */
    public void TagRules(ArrayList<TagRule> newRules){
        this.rules = newRules;
    }

    public ArrayList<TagRule> TagRules(){
        return this.rules;
    }

    /**
     * Returns null when there is no "visibility" rule, otherwise that rule's Tags() as given.
     */
    public ArrayList<Tag> getVisibilityTagList() {
        TagRule itemTag = getRuleByAction("visibility");
        return itemTag != null ? itemTag.Tags() : null;
    }

}
