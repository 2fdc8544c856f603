/*
 * Describes one product for tracking events, assembled through a Builder whose setters silently
 * ignore out-of-range values. A number that was never accepted keeps a sentinel: Integer.MIN_VALUE
 * for ints, Double.MIN_VALUE for doubles. isValid checks that the sentinels needed by a given
 * DetailLevel were replaced. encode serialises every field as URL parameters through
 * UrlParamBuilder and Base64-encodes the result. The currency setter accepts only entries of
 * SUPPORTED_CURRENCIES, and toString prints unset numbers as 0.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;
import android.util.Base64;

/**
 * A {@code Item} is detail of item information when commodity has been viewed, added to shopping cart and so on.
 */
public class Item {

    /**
     * The currency you accept. You may accept only JPY(Japanese Yen).
     */
    private static final String[] SUPPORTED_CURRENCIES = {
            "JPY"
    };

    private String category1;
    private String category2;
    private String category3;
    private String name;
    private String webSiteUrl;
    private String appUrlScheme;
    private String code;
    private String sku;
    private String explanation;
    private String currency;
    private String largeImageUrl;
    private String smallImageUrl;
    private int stock;
    private int quantity;
    private double amountPrice;
    /**
     * Double.MIN_VALUE, used as the "not set" sentinel for these doubles, is the smallest positive
     * double (about 4.9e-324), not the most negative one.
     */
    private double costPrice;
    private double unitPrice;

    private Item(Builder builder) {
        category1 = builder.category1;
        category2 = builder.category2;
        category3 = builder.category3;
        name = builder.name;
        webSiteUrl = builder.webSiteUrl;
        appUrlScheme = builder.appUrlScheme;
        code = builder.code;
        sku = builder.sku;
        explanation = builder.explanation;
        currency = builder.currency;
        largeImageUrl = builder.largeImageUrl;
        smallImageUrl = builder.smallImageUrl;
        stock = builder.stock;
        quantity = builder.quantity;
        amountPrice = builder.amountPrice;
        costPrice = builder.costPrice;
        unitPrice = builder.unitPrice;
    }

    /**
     * A null or empty value returns false. Case is ignored, so "jpy" passes and is stored exactly
     * as given.
     */
    protected static boolean isSupportedCurrency(String targetCurrency) {
        if (TextUtils.isEmpty(targetCurrency)) { return false; }
        for (String supportedCurrency : SUPPORTED_CURRENCIES) {
            if (targetCurrency.equalsIgnoreCase(supportedCurrency)) {
                return true;
            }
        }
        return false;
    }

    String encode() {
        // The string is turned into bytes with the platform default charset. NO_WRAP keeps the
        // Base64 output on one line with no trailing newline.
        return Base64.encodeToString(toParams().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Both checks must pass. sku, currency and unitPrice are always required; Simple also needs
     * quantity and amountPrice, while Detail needs stock.
     */
    boolean isValid(DetailLevel detailLevel) { return hasRequiredFields() && hasRequiredFieldsFor(detailLevel); }

    private boolean hasRequiredFields() {
        // currency stays empty when the builder rejected every currency it was given. unitPrice
        // keeps its sentinel when it was never set or PriceValidator refused it.
        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(currency) || Double.MIN_VALUE == unitPrice) {
            return false;
        }
        return true;
    }

    private boolean hasRequiredFieldsFor(DetailLevel detailLevel) {
        if (detailLevel == DetailLevel.Simple) {
            // The builder drops a quantity of 0, so an item built with quantity(0) fails the
            // Simple check.
            return (Integer.MIN_VALUE != quantity && Double.MIN_VALUE != amountPrice);
        } else {
            // Here stock 0 is valid, because the builder accepts zero stock.
            return (Integer.MIN_VALUE != stock);
        }
    }

    private String toParams() {
        // The parameters are appended in this fixed order. What UrlParamBuilder does with null
        // strings or sentinel numbers is decided there, not here.
        return new UrlParamBuilder()
                .addStringParam("_ec1", category1)
                .addStringParam("_ec2", category2)
                .addStringParam("_ec3", category3)
                .addStringParam("_en", name)
                .addStringParam("_ew", webSiteUrl)
                .addStringParam("_eu", appUrlScheme)
                .addStringParam("_ei", code)
                .addStringParam("_es", sku)
                .addStringParam("_ee", explanation)
                .addIntParam("_est", stock)
                .addIntParam("_eq", quantity)
                .addDoubleParam("_ea", amountPrice)
                .addDoubleParam("_ecp", costPrice)
                .addDoubleParam("_eup", unitPrice)
                .addStringParam("_ecy", currency)
                .addStringParam("_ei1", largeImageUrl)
                .addStringParam("_ei2", smallImageUrl)
                .build();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        builder.append("category1: ").append(category1).append(", ");
        builder.append("category2: ").append(category2).append(", ");
        builder.append("category3: ").append(category3).append(", ");
        builder.append("name: ").append(name).append(", ");
        builder.append("webSiteUrl: ").append(webSiteUrl).append(", ");
        builder.append("appUrlScheme: ").append(appUrlScheme).append(", ");
        builder.append("code: ").append(code).append(", ");
        builder.append("sku: ").append(sku).append(", ");
        builder.append("explanation: ").append(explanation).append(", ");
        // A sentinel prints as 0, so an unset stock and a real stock of 0 look the same in this
        // output.
        builder.append("stock: ").append(Integer.MIN_VALUE != stock ? stock : 0).append(", ");
        builder.append("quantity: ").append(Integer.MIN_VALUE != quantity ? quantity : 0).append(", ");
        builder.append("amountPrice: ").append(Double.MIN_VALUE != amountPrice ? amountPrice : 0).append(", ");
        builder.append("costPrice: ").append(Double.MIN_VALUE != costPrice ? costPrice : 0).append(", ");
        builder.append("unitPrice: ").append(Double.MIN_VALUE != unitPrice ? unitPrice : 0).append(", ");
        builder.append("currency: ").append(currency).append(", ");
        builder.append("largeImageUrl: ").append(largeImageUrl).append(", ");
        builder.append("smallImageUrl: ").append(smallImageUrl).append(", ");
        builder.append("}");

        return builder.toString();
    }

    /**
     * Helper class to build instances of {@link Item}
     */
    public static class Builder {

        private String category1;
        private String category2;
        private String category3;
        private String name;
        private String webSiteUrl;
        private String appUrlScheme;
        private String code;
        private String sku;
        private String explanation;
        private String currency;
        private String largeImageUrl;
        private String smallImageUrl;
        /**
         * These sentinels mark "not set" until a setter accepts a value. hasRequiredFields and
         * hasRequiredFieldsFor compare against them directly.
         */
        private int stock = Integer.MIN_VALUE;
        private int quantity = Integer.MIN_VALUE;
        private double costPrice = Double.MIN_VALUE;
        private double unitPrice = Double.MIN_VALUE;
        private double amountPrice = Double.MIN_VALUE;

        public Builder category1(String category1) {
            this.category1 = category1;
            return this;
        }

        public Builder category2(String category2) {
            this.category2 = category2;
            return this;
        }

        public Builder category3(String category3) {
            this.category3 = category3;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder webSiteUrl(String webSiteUrl) {
            this.webSiteUrl = webSiteUrl;
            return this;
        }

        public Builder appUrlScheme(String appUrlScheme) {
            this.appUrlScheme = appUrlScheme;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder sku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder explanation(String explanation) {
            this.explanation = explanation;
            return this;
        }

        public Builder currency(String currency) {
            // A rejected currency leaves the earlier value, so currency("JPY") followed by
            // currency("USD") keeps "JPY".
            if (isSupportedCurrency(currency)) {
                this.currency = currency;
            }
            return this;
        }

        public Builder largeImageUrl(String largeImageUrl) {
            this.largeImageUrl = largeImageUrl;
            return this;
        }

        public Builder smallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
            return this;
        }

        public Builder stock(int stock) {
            // Negative stock is ignored, but 0 is accepted, unlike quantity.
            if (stock >= 0) {
                this.stock = stock;
            }
            return this;
        }

        public Builder quantity(int quantity) {
            // Only positive quantities are stored; 0 and negative values keep the previous value
            // or the sentinel.
            if (quantity > 0) {
                this.quantity = quantity;
            }
            return this;
        }

        public Builder amountPrice(double amountPrice) {
            // PriceValidator alone decides acceptance. A refused price leaves the field unchanged,
            // and the same rule applies to unitPrice and costPrice below.
            if(PriceValidator.isValidPrice(amountPrice)){
                this.amountPrice = amountPrice;
            }
            return this;
        }

        public Builder unitPrice(double unitPrice) {
            if(PriceValidator.isValidPrice(unitPrice)){
                this.unitPrice = unitPrice;
            }
            return this;
        }

        public Builder costPrice(double costPrice) {
            if(PriceValidator.isValidPrice(costPrice)){
                this.costPrice = costPrice;
            }
            return this;
        }

        public Item build() {
            // build performs no validation, so an incomplete Item can be built; callers check it
            // with isValid.
            return new Item(this);
        }
    }

    /**
     * Level of Particularity of item.
     */
    enum DetailLevel {

        /**
         * Simple level of Particularity to sell.
         */
        Simple,

        /**
         * Detail level of Particularity to sell.
         */
        Detail;
    }
}
