/*
 * Holds the full detail of one order as a tree of plain beans for Jackson and Java serialization.
 * The top level carries ids, email addresses, mail texts, display and state flags and the money
 * amounts; money that moves on approve or cancel sits in two Transaction objects, and totals sit
 * in two OrderLedger objects, original and current. Products nest as groups, then packages and
 * single items, down to the photos each item uses. No value is computed here: every amount and
 * flag is stored exactly as set.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * An order as the photographer sees it: who ordered, the products (groups), the money (ledgers,
 * transactions) and the texts of the mails sent on accept, approve, cancel and ship.
 */
public class OrderDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long: an order read without an id keeps 0.
     */
    private long id;
    /**
     * String reference kept apart from the numeric id; the two are stored separately and never
     * cross-checked.
     */
    private String referenceId;
    /**
     * Mail addresses of both sides of the order, stored as plain strings with no format check.
     */
    private String photographerEmail;
    private String customerEmail;
    private String acceptMessage;
    private String approveMessage;
    private String cancelMessage;
    private String shippedMessage;
    /**
     * The boolean flags are primitives and default to false when absent from the JSON. Their
     * getters use the get prefix, which Jackson accepts for booleans as well, so getShippable maps
     * to the property shippable.
     */
    private boolean approvalRequiresEmail;
    /**
     * Holds one Transaction with refund, charge and profit for an approval; cancelTransactions
     * holds the same for a cancel. Either stays null when not sent.
     */
    private Transaction approvalTransactions;
    private Transaction cancelTransactions;
    private boolean shippable;
    private boolean hasResolution;
    private boolean complete;
    private boolean priceValid;
    /**
     * showApprove, showShippingSection and showShippingTotal are stored flags; nothing in this
     * class sets them from other fields.
     */
    private boolean showApprove;
    private boolean showShippingSection;
    private boolean showShippingTotal;
    /**
     * Null until set or read from JSON, so callers reading the symbol must allow for a missing
     * CurrencyInfo.
     */
    private CurrencyInfo currencyInfo;
    /**
     * Two ledgers of the same shape, one as ordered and one as the order stands now; comparing
     * them shows how the totals changed.
     */
    private OrderLedger currentOrderLedger;
    private OrderLedger originalOrderLedger;
    /**
     * Products as nested lists: each OrderGroup holds packages whose items hold photos, and also
     * single items that hold photos directly. Any list along the way can be null.
     */
    private List<OrderGroup> groups;
    /**
     * Java serialization of this object also writes the address, so the Address type must be
     * serializable when set, or writing throws NotSerializableException.
     */
    private Address shippingAddress;
    private String shippingMethodLongName;
    private String couponCode;
    private String taxDescription;
    /**
     * Amounts are Float wrappers, so a missing amount stays null rather than 0; unboxing a null,
     * as in float f = getVat(), throws NullPointerException.
     */
    private Float productDiscount;
    /**
     * shippingDiscount and shippingPrice concern shipping alone and productDiscount concerns
     * products; the class keeps them apart and does not net them.
     */
    private Float shippingDiscount;
    private Float shippingPrice;
    private Float salesTax;
    /**
     * vat and vatRate are separate values: the rate is not applied to any amount here, so vat is
     * not derived from vatRate.
     */
    private Float vat;
    private Float vatRate;
    /**
     * customerProductPrice and customerPrice are two stored prices; neither is derived from the
     * product groups or the ledgers.
     */
    private Float customerProductPrice;
    private Float customerPrice;
    /**
     * customerPaid, chargeDue and refundDue are stored as given; no balance such as customerPrice
     * minus customerPaid is computed.
     */
    private Float customerPaid;
    private Float chargeDue;
    private Float refundDue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getPhotographerEmail() {
        return photographerEmail;
    }

    public void setPhotographerEmail(String photographerEmail) {
        this.photographerEmail = photographerEmail;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getAcceptMessage() {
        return acceptMessage;
    }

    public void setAcceptMessage(String acceptMessage) {
        this.acceptMessage = acceptMessage;
    }

    public String getApproveMessage() {
        return approveMessage;
    }

    public void setApproveMessage(String approveMessage) {
        this.approveMessage = approveMessage;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public String getShippedMessage() {
        return shippedMessage;
    }

    public void setShippedMessage(String shippedMessage) {
        this.shippedMessage = shippedMessage;
    }

    public boolean getApprovalRequiresEmail() {
        return approvalRequiresEmail;
    }

    public void setApprovalRequiresEmail(boolean approvalRequiresEmail) {
        this.approvalRequiresEmail = approvalRequiresEmail;
    }

    public Transaction getApprovalTransactions() {
        return approvalTransactions;
    }

    public void setApprovalTransactions(Transaction approvalTransactions) {
        this.approvalTransactions = approvalTransactions;
    }

    public Transaction getCancelTransactions() {
        return cancelTransactions;
    }

    public void setCancelTransactions(Transaction cancelTransactions) {
        this.cancelTransactions = cancelTransactions;
    }

    public boolean getShippable() {
        return shippable;
    }

    public void setShippable(boolean shippable) {
        this.shippable = shippable;
    }

    public boolean getHasResolution() {
        return hasResolution;
    }

    public void setHasResolution(boolean hasResolution) {
        this.hasResolution = hasResolution;
    }

    public boolean getComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean getPriceValid() {
        return priceValid;
    }

    public void setPriceValid(boolean priceValid) {
        this.priceValid = priceValid;
    }

    public boolean getShowApprove() {
        return showApprove;
    }

    public void setShowApprove(boolean showApprove) {
        this.showApprove = showApprove;
    }

    public boolean getShowShippingSection() {
        return showShippingSection;
    }

    public void setShowShippingSection(boolean showShippingSection) {
        this.showShippingSection = showShippingSection;
    }

    public boolean getShowShippingTotal() {
        return showShippingTotal;
    }

    public void setShowShippingTotal(boolean showShippingTotal) {
        this.showShippingTotal = showShippingTotal;
    }

    public CurrencyInfo getCurrencyInfo() {
        return currencyInfo;
    }

    public void setCurrencyInfo(CurrencyInfo currencyInfo) {
        this.currencyInfo = currencyInfo;
    }

    public OrderLedger getCurrentOrderLedger() {
        return currentOrderLedger;
    }

    public void setCurrentOrderLedger(OrderLedger currentOrderLedger) {
        this.currentOrderLedger = currentOrderLedger;
    }

    public OrderLedger getOriginalOrderLedger() {
        return originalOrderLedger;
    }

    public void setOriginalOrderLedger(OrderLedger originalOrderLedger) {
        this.originalOrderLedger = originalOrderLedger;
    }

    public List<OrderGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<OrderGroup> groups) {
        // The list is stored and returned by reference, so a caller that changes it changes this
        // order's groups.
        this.groups = groups;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingMethodLongName() {
        return shippingMethodLongName;
    }

    public void setShippingMethodLongName(String shippingMethodLongName) {
        this.shippingMethodLongName = shippingMethodLongName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getTaxDescription() {
        return taxDescription;
    }

    public void setTaxDescription(String taxDescription) {
        this.taxDescription = taxDescription;
    }

    public Float getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(Float productDiscount) {
        this.productDiscount = productDiscount;
    }

    public Float getShippingDiscount() {
        return shippingDiscount;
    }

    public void setShippingDiscount(Float shippingDiscount) {
        this.shippingDiscount = shippingDiscount;
    }

    public Float getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(Float shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public Float getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(Float salesTax) {
        this.salesTax = salesTax;
    }

    public Float getVat() {
        return vat;
    }

    public void setVat(Float vat) {
        this.vat = vat;
    }

    public Float getVatRate() {
        return vatRate;
    }

    public void setVatRate(Float vatRate) {
        this.vatRate = vatRate;
    }

    public Float getCustomerProductPrice() {
        return customerProductPrice;
    }

    public void setCustomerProductPrice(Float customerProductPrice) {
        this.customerProductPrice = customerProductPrice;
    }

    public Float getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(Float customerPrice) {
        this.customerPrice = customerPrice;
    }

    public Float getCustomerPaid() {
        return customerPaid;
    }

    public void setCustomerPaid(Float customerPaid) {
        this.customerPaid = customerPaid;
    }

    public Float getChargeDue() {
        return chargeDue;
    }

    public void setChargeDue(Float chargeDue) {
        this.chargeDue = chargeDue;
    }

    public Float getRefundDue() {
        return refundDue;
    }

    public void setRefundDue(Float refundDue) {
        this.refundDue = refundDue;
    }

    /**
     * The order's currency; symbol prefixes every amount.
     */
    public static class CurrencyInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Null until set or read from JSON.
         */
        private String symbol;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }

    /**
     * Money that moves when an order is approved or cancelled.
     */
    public static class Transaction implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Each of refund, charge and profit may be null independently; profit is not worked out
         * from charge and refund here.
         */
        private Float refund;
        private Float charge;
        private Float profit;

        public Float getRefund() {
            return refund;
        }

        public void setRefund(Float refund) {
            this.refund = refund;
        }

        public Float getCharge() {
            return charge;
        }

        public void setCharge(Float charge) {
            this.charge = charge;
        }

        public Float getProfit() {
            return profit;
        }

        public void setProfit(Float profit) {
            this.profit = profit;
        }
    }

    /**
     * Totals of an order, as ordered (original) or as it stands now (current).
     */
    public static class OrderLedger implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * All twelve totals are stored values: grossProfit is not computed as revenue minus
         * costOfProduct and costOfShipping, and profit is not grossProfit minus serviceFee. If the
         * service sent revenue 50, costOfProduct 20 and grossProfit 30, each is kept as given and
         * nothing checks that they agree.
         */
        private Float orderTotal;
        /**
         * productDiscount, shippingDiscount, customerPrice, salesTax and vat repeat names of
         * OrderDetails fields but are separate values, one set per ledger.
         */
        private Float productDiscount;
        private Float shippingDiscount;
        private Float customerPrice;
        private Float salesTax;
        private Float vat;
        private Float revenue;
        /**
         * costOfProduct and costOfShipping split the cost side of the ledger, matching the product
         * and shipping split of the discounts.
         */
        private Float costOfProduct;
        private Float costOfShipping;
        private Float grossProfit;
        private Float serviceFee;
        private Float profit;

        public Float getOrderTotal() {
            return orderTotal;
        }

        public void setOrderTotal(Float orderTotal) {
            this.orderTotal = orderTotal;
        }

        public Float getProductDiscount() {
            return productDiscount;
        }

        public void setProductDiscount(Float productDiscount) {
            this.productDiscount = productDiscount;
        }

        public Float getShippingDiscount() {
            return shippingDiscount;
        }

        public void setShippingDiscount(Float shippingDiscount) {
            this.shippingDiscount = shippingDiscount;
        }

        public Float getCustomerPrice() {
            return customerPrice;
        }

        public void setCustomerPrice(Float customerPrice) {
            this.customerPrice = customerPrice;
        }

        public Float getSalesTax() {
            return salesTax;
        }

        public void setSalesTax(Float salesTax) {
            this.salesTax = salesTax;
        }

        public Float getVat() {
            return vat;
        }

        public void setVat(Float vat) {
            this.vat = vat;
        }

        public Float getRevenue() {
            return revenue;
        }

        public void setRevenue(Float revenue) {
            this.revenue = revenue;
        }

        public Float getCostOfProduct() {
            return costOfProduct;
        }

        public void setCostOfProduct(Float costOfProduct) {
            this.costOfProduct = costOfProduct;
        }

        public Float getCostOfShipping() {
            return costOfShipping;
        }

        public void setCostOfShipping(Float costOfShipping) {
            this.costOfShipping = costOfShipping;
        }

        public Float getGrossProfit() {
            return grossProfit;
        }

        public void setGrossProfit(Float grossProfit) {
            this.grossProfit = grossProfit;
        }

        public Float getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(Float serviceFee) {
            this.serviceFee = serviceFee;
        }

        public Float getProfit() {
            return profit;
        }

        public void setProfit(Float profit) {
            this.profit = profit;
        }
    }

    /**
     * A part of the order: its packages and its single items.
     */
    public static class OrderGroup implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Packages and single items are kept in separate lists; counting a group's photos means
         * walking both, including the items inside each package.
         */
        private List<OrderGroupPackage> groupPackages;
        private List<OrderGroupItem> groupItems;

        public List<OrderGroupPackage> getGroupPackages() {
            return groupPackages;
        }

        public void setGroupPackages(List<OrderGroupPackage> groupPackages) {
            this.groupPackages = groupPackages;
        }

        public List<OrderGroupItem> getGroupItems() {
            return groupItems;
        }

        public void setGroupItems(List<OrderGroupItem> groupItems) {
            this.groupItems = groupItems;
        }
    }

    /**
     * A package of products and the items in it.
     */
    public static class OrderGroupPackage implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Items reached through a package use the same OrderGroupItem type as
         * OrderGroup.groupItems.
         */
        private List<OrderGroupItem> packageItems;

        public List<OrderGroupItem> getPackageItems() {
            return packageItems;
        }

        public void setPackageItems(List<OrderGroupItem> packageItems) {
            this.packageItems = packageItems;
        }
    }

    /**
     * One ordered product and the photos it is made from.
     */
    public static class OrderGroupItem implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The same Photo may be listed by several items; nothing here removes duplicates.
         */
        private List<ItemPhoto> itemPhotos;

        public List<ItemPhoto> getItemPhotos() {
            return itemPhotos;
        }

        public void setItemPhotos(List<ItemPhoto> itemPhotos) {
            this.itemPhotos = itemPhotos;
        }
    }

    /**
     * A photo used by an ordered product.
     */
    public static class ItemPhoto implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The Photo is held by reference; setPhoto stores the given object without copying it.
         */
        private Photo photo;

        public Photo getPhoto() {
            return photo;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }
    }
}
