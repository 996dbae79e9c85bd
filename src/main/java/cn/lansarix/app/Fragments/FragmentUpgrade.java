package cn.lansarix.app.Fragments;

/**
 * The purchase page as opened from the drawer (title PurchaseVC): FragmentPurchase under another
 * name.
 */
public class FragmentUpgrade extends FragmentPurchase {
}
