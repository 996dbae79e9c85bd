/*
 * Ordered list of 43 industry names with lookups in both directions, where a name's position in
 * the array is its index.
 */
package cn.lansarix.app.datas;

import java.util.Arrays;

public class IndustryData {
    private String[] stringArray = {"Agriculture", "Automotive", "Big Data/analytics", "Cleantech/Energy", "Cloud Infra", "Communication/Collaboration",
                                    "Consumer Products", "Education/Ed Techs", "Consumer Electronics", "Enterprise Software/ SaaS", "Financial Tech",
                                    "Food and Beverage", "Gaming", "Healthcare", "Hardware", "Hospitality", "Human Resource", "Internet/Mobile", "Legal",
                                    "Lifestyle", "Marketing/Adverising", "News/Entertainment/Digital Media", "Music", "Networking Equipment", "Real Estate",
                                    "Robotics/Artificial Intellegence", "Security", "Semiconductor", "Sharing Economy", "Social Media/Communities",
                                    "Social Impact", "Sports", "Transportation", "Travel and Tourism", "Wearables", "E-commerce/Marketplace", "Internet of Things",
                                    "Logistics", "Payments", "Design/Art/Fashion", "Services",
                                    "Manufacturing", "Other",};

    public String[] getAll() {
        // Returns the internal array itself, so a caller that writes into it changes this
        // instance.
        return stringArray;
    }

    public int getIndex(String industry) {
        // The match is exact and case-sensitive, and an unknown name gives -1, e.g.
        // "Design/Art/Fashion" gives 39.
        return Arrays.asList(stringArray)
                .indexOf(industry);
    }

    public String getString(int index) {
        // The index must be 0 to 42, otherwise this throws ArrayIndexOutOfBoundsException.
        return stringArray[index];
    }
}
