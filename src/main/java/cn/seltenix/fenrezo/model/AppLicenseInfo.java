/*
 * Holds app license data as a plain Serializable bean: a list of per-app entries plus one
 * pituLicense string. The nested entry type keeps ids, a feature number, a type, and start and end
 * dates. No member parses, checks or orders these values, so an endDate earlier than startDate is
 * kept exactly as given.
 */
package cn.seltenix.fenrezo.model;

import java.io.Serializable;
import java.util.List;

public class AppLicenseInfo implements Serializable {

    /**
     * The setter stores the list reference it is given, so later changes the caller makes to that
     * list show through getAppData.
     */
    private List<AppLicenseEntry> appData;
    private String pituLicense;



    public List<AppLicenseEntry> getAppData() {
        return appData;
    }

    public String getPituLicense() {
        return pituLicense;
    }

    public void setAppData(List<AppLicenseEntry> appData) {
        this.appData = appData;
    }

    public void setPituLicense(String pituLicense) {
        this.pituLicense = pituLicense;
    }

    /**
     * Static nested class, so entries can be created and deserialized without an enclosing
     * AppLicenseInfo instance.
     */
    public static class AppLicenseEntry implements Serializable {
        private String bundleId;
        private String endDate;
        /**
         * Boxed Integer, so an entry with no feature value holds null, and unboxing it to int
         * would throw NullPointerException.
         */
        private Integer feature;
        private String packageName;
        private String startDate;
        private String type;

        public String getBundleId() {
            return bundleId;
        }

        public String getEndDate() {
            return endDate;
        }

        public Integer getFeature() {
            return feature;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getType() {
            return type;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setFeature(Integer feature) {
            this.feature = feature;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
