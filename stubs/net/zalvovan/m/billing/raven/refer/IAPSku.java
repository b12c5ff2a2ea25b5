/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): a product of
 * the store's catalogue.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPSku {

    private final String productId, dispName, dispAmount, currencyCd, currencySymbol;

    private final double amount;

    IAPSku(String productId, String dispName, String dispAmount, String currencyCd, String currencySymbol,
            double amount) {
        this.productId = productId;
        this.dispName = dispName;
        this.dispAmount = dispAmount;
        this.currencyCd = currencyCd;
        this.currencySymbol = currencySymbol;
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getDispName() {
        return dispName;
    }

    public String getDispAmount() {
        return dispAmount;
    }

    public String getCurrencyCd() {
        return currencyCd;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public double getAmount() {
        return amount;
    }
}
