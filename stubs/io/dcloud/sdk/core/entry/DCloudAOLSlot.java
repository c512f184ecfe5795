package io.dcloud.sdk.core.entry;

/**
 * Stand-in for the short-drama SDK's ad slot, which no registry serves: it carries the adpid.
 */
public class DCloudAOLSlot {
    private final String adpid;

    private DCloudAOLSlot(String adpid) {
        this.adpid = adpid;
    }

    public String getAdpid() {
        return adpid;
    }

    public static class Builder {
        private String adpid;

        public Builder adpid(String adpid) {
            this.adpid = adpid;
            return this;
        }

        public DCloudAOLSlot build() {
            return new DCloudAOLSlot(adpid);
        }
    }
}
