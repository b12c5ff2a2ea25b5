/*
 * Stand-in for the store billing SDK (net.zalvovan.m.billing.raven; no store here): the stores.
 */
package net.zalvovan.m.billing.raven.refer;

public enum StoreType {
    GooglePlay
}
