/*
 * Plain data for one purchase list row: the image resource, the shown name and description, and
 * the billing ID handed to the click runnable.
 */
package com.apps.osk.instantbabysleep.PurchaseListAdaptor;

public class PurchaseListValues {

    /**
     * The -1 is always replaced, since the only constructor assigns this field.
     */
    public int ItemImgResource = -1;
    public String ItemName;
    public String ItemBillingName;
    public String ItemDescription;

    public PurchaseListValues(int imgResource, String name, String billingName, String description){
        this.ItemImgResource = imgResource;
        this.ItemName = name;
        this.ItemBillingName = billingName;
        this.ItemDescription = description;
    }
}
