/*
 * Six job titles as source-retention string constants, with the same entries in the same order as
 * JobData's array.
 */
package cn.lansarix.app.datas;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface Job {
    String Administrator = "Administrator";
    String Management = "Management";
    String Developer = "Developer";
    String Technician = "Technician";
    String Sales = "Sales";
    String Other = "Other";
}
