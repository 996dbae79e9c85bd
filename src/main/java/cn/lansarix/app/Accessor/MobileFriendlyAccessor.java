/*
 * Declares a class with no fields, constructors or methods.
 */
package cn.lansarix.app.Accessor;

public class MobileFriendlyAccessor {
}
