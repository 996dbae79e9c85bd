/*
 * Page test result holding a screenshot plus speed and usability scores, all as text.
 */
package cn.lansarix.app.datas;

public class Mobile {
    Info info;
    RuleGroups ruleGroups;
    Screenshot screenshot;

    /**
     * The getters read through info, not through the top-level ruleGroups and screenshot fields,
     * and throw NullPointerException when a link is null.
     */
    public String getPhotoData() {
        return info.screenshot.data;
    }

    public String getPhotoW() {
        return info.screenshot.width;
    }

    public String getPhotoH() {
        return info.screenshot.height;
    }

    public String getSpeedData() {
        return info.ruleGroups.SPEED.score;
    }

    public String getUsabilityData() {
        return info.ruleGroups.USABILITY.score;
    }

    public Boolean isSuccessful() {
        // This checks only the objects inside info, so info itself must be non-null. Callers
        // should check this before using the getters.
        return ((info.ruleGroups != null) && (info.screenshot != null));
    }

    class Info {
        public RuleGroups ruleGroups;
        public Screenshot screenshot;
    }

    class Screenshot {
        public String data;
        public String width;
        public String height;
    }

    class RuleGroups {
        public Speed SPEED;
        public Usability USABILITY;
    }

    class Speed {
        public String score;
    }

    class Usability {
        public String score;
    }
}
