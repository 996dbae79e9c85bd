/*
 * Six job titles indexed by array position, with lookups by name and by index.
 */
package cn.lansarix.app.datas;

import java.util.Arrays;

public class JobData {
    private String[] stringArray = {"Administrator", "Management", "Developer",
                                    "Technician", "Sales", "Other",};

    public String[] getAll() {
        return stringArray;
    }

    public int getIndex(String industry) {
        // The match is exact, e.g. "Sales" gives 4 and an unknown title gives -1.
        return Arrays.asList(stringArray)
                .indexOf(industry);
    }

    public String getString(int index) {
        return stringArray[index];
    }
}
