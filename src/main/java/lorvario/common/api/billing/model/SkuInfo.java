/*
 * Holds the data for one store product as fetchImpl fills it: title, description, price text,
 * numeric price in currency units, currency code and offer type name.
 */
package lorvario.common.api.billing.model;

import lorvario.util.lang.AbstractIdEntity;

public final class SkuInfo extends AbstractIdEntity {

    public String type;
    public String title;
    public String description;
    public String priceText;
    public float price;
    public String priceCurrencyCode;

    @Override
    public final String toString() {
        return "SkuInfo: id=" + id + ", type=" + type + ", title=" + title + ", priceText=" + priceText + ", price="
                + price + ", currency=" + priceCurrencyCode;
    }

}
