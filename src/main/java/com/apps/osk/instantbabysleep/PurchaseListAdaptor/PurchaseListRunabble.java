/*
 * Runnable that carries a product name for list clicks; run does nothing, so callers subclass it
 * and read itemName.
 */
package com.apps.osk.instantbabysleep.PurchaseListAdaptor;

public class PurchaseListRunabble implements Runnable {

    public String itemName;

    public PurchaseListRunabble(String itemInitName){
        itemName = itemInitName;
    }

    public PurchaseListRunabble(){
        itemName = "null";
    }

    @Override
    public void run() {

    }
}
