/*
 * Raw ArrayList subclass that reportPurchase stores as the list of already reported order IDs.
 */
package app.analytics;

import java.util.ArrayList;

public class PayEventList<T> extends ArrayList {}
