package cn.lansarix.app.Accessor;

/**
 * Declares no members. The request itself is APIService.getGoogleSERP.
 */
public class SERPAccessor {
}
