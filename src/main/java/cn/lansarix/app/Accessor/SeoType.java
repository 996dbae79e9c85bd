/*
 * Holds the Jsoup CSS selectors SEOAccessor checks, plus a result marker; interface fields are
 * implicitly public static final constants.
 */
package cn.lansarix.app.Accessor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SeoType {
    String MetaNameDescription = "meta[name='description']";
    String MetaItempropName = "meta[itemprop='name']";
    String MetaItempropDescription = "meta[itemprop='description']";
    String MetaItempropImage = "meta[itemprop='image']";
    String MetaNameTwitterTitle = "meta[name='twitter:title']";
    String MetaNameTwitterDescription = "meta[name='twitter:description']";
    String MetaNameTwitterImage = "meta[name='twitter:image']";
    String MetaPropertyTitle = "meta[property='og:title']";
    String MetaPropertyType = "meta[property='og:type']";
    String MetaPropertyImage = "meta[property='og:image']";
    String MetaPropertyDescription = "meta[property='og:description']";
    /**
     * Not a selector: SEOAccessor adds it to the results only when some image source fails.
     */
    String ImgValid = "";
    /**
     * One img with any title attribute makes this pass.
     */
    String ImgTitle = "img[title]";
}
