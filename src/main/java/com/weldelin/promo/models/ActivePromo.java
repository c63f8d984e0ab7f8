/*
 * Holds one promo's state (whether it is active, its price as a string and its code), set through
 * the constructors and setters and read back through the getters.
 */
package com.weldelin.promo.models;

public class ActivePromo {
    private boolean isActive;
    private String activePrice;
    private String promoCode;

    public ActivePromo(boolean isActive, String activePrice, String promoCode) {
        this.isActive = isActive;
        this.activePrice = activePrice;
        this.promoCode = promoCode;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    /**
     * Starts inactive with price "0"; promoCode stays null until setPromoCode is called.
     */
    public ActivePromo() {
        this.isActive = false;
        this.activePrice = "0";
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public boolean isActive() {
        return isActive;
    }
}
